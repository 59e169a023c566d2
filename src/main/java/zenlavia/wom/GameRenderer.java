/*
 * GLSurfaceView renderer that draws the startup screens in one of two modes, chosen by
 * engine.BaseRenderer.gameStarted. When that flag is set, each onDrawFrame also steps input and
 * the startup queue itself and paces frames by sleeping. Otherwise it works with GameLoopThread
 * through the inherited lock, frameReady and idle fields: it waits for the loop thread to mark a
 * frame ready, draws, then marks itself idle and wakes the loop thread. In both modes
 * StartupController.start runs on the first frame only.
 */
package zenlavia.wom;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.mathutil.Canvas2;
import app.mathutil.Platform2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.ScreenMetrics;
import app.render.QuadRenderer;
import app.render2.GLState;
import app.startup.StartupController;

import zenlavia.render.BaseRenderer;

public final class GameRenderer extends BaseRenderer {
   /**
    * Last surface size in pixels from onSurfaceChanged, reused after every frame to reset the
    * scissor.
    */
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   public long lastTime = 0L;
   int skipFrames = 0;
   long tickBase = 0L;
   QuadRenderer renderState;
   long frameTime;
   ObjectList batch;
   int memoryMb;
   long stepTime;
   /**
    * Starts true and is cleared once the first frame has run StartupController.start.
    * GameLoopThread skips its step while it is true.
    */
   boolean needsInit;

   public GameRenderer() {
      this.renderState = QuadRenderer.instance;
      this.frameTime = 0L;
      this.batch = new ObjectList(10000);
      this.memoryMb = 0;
      this.stepTime = 0L;
      this.needsInit = true;
   }

   @Override
   public final void onDrawFrame(GL10 gl) {
      // Renames the calling thread to glthread unless its name already matches, ignoring case.
      String threadName = Thread.currentThread().getName();
      if(threadName == null || !threadName.equalsIgnoreCase("glthread")) {
         Thread.currentThread().setName("glthread");
      }

      this.frameTime = System.currentTimeMillis();
      // Stored every frame so that deleteTextures, releaseSprites and other users of
      // engine.BaseRenderer.gl see the current handle.
      engine.BaseRenderer.gl = gl;
      gl.glClear(16640);
      if(engine.BaseRenderer.gameStarted) {
         this.frameTime = System.currentTimeMillis();
         this.lastTime = System.currentTimeMillis();
         this.stepTime = System.currentTimeMillis();
         this.lastTime = System.currentTimeMillis();
         Canvas2.scale = 1024.0F;
         Canvas2 canvas = new Canvas2();
         canvas.gl2 = gl;
         this.deleteTextures();
         this.releaseSprites();
         // In this mode the queue is not processed at start; it is processed below once loading
         // has finished.
         if(this.needsInit) {
            StartupController.start();
            this.needsInit = false;
         }

         if(Platform2.isLoading()) {
            StartupController.drawSplash(canvas);
         } else {
            Input.flush();
            StartupController.processQueue();
            this.stepTime = System.currentTimeMillis();
            this.lastTime = System.currentTimeMillis();
            StartupController.drawLoading(canvas);
            this.stepTime = System.currentTimeMillis();
            this.lastTime = System.currentTimeMillis();
         }

         this.renderState.flushBatch(canvas);
         this.stepTime = System.currentTimeMillis();
         this.lastTime = System.currentTimeMillis();
         // Becomes the elapsed time of this frame; sleeping the remainder keeps frames near
         // engine.BaseRenderer.timeoutMs apart.
         this.frameTime = System.currentTimeMillis() - this.frameTime;
         if(this.frameTime < engine.BaseRenderer.timeoutMs) {
            try {
               Thread.sleep(engine.BaseRenderer.timeoutMs - this.frameTime);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } else {
            Thread.yield();
         }
      } else {
         Canvas2.scale = 1024.0F;
         Canvas2 canvas = new Canvas2();
         canvas.gl2 = gl;
         if(this.needsInit) {
            StartupController.start();
            StartupController.processQueue();
            this.needsInit = false;
         }

         // While Platform2 reports loading, the splash is drawn without waiting for the loop
         // thread, and idle is set so the loop thread's next pass does not wait.
         if(Platform2.isLoading()) {
            StartupController.drawSplash(canvas);
            this.renderState.flushBatch(canvas);
            this.idle = true;
         } else {
            // Wait until the loop thread has prepared the next frame
            synchronized(this.lock) {
               if(!this.frameReady) {
                  try {
                     this.lock.wait();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }

            // Texture and sprite work runs only after the loop thread has signalled frameReady.
            this.deleteTextures();
            this.releaseSprites();
            if(StartupController.isStarted()) {
               if(Platform2.isLoading()) {
                  StartupController.drawSplash(canvas);
               } else {
                  // drawLoading holds the lock, so the loop thread cannot change frameReady or
                  // idle during this draw.
                  synchronized(this.lock) {
                     StartupController.drawLoading(canvas);
                  }
               }
            }

            this.renderState.flushBatch(canvas);
            // Clearing frameReady makes the next frame wait for a fresh signal, and notifyAll
            // wakes a loop thread waiting for idle.
            synchronized(this.lock) {
               this.idle = true;
               this.frameReady = false;
               this.lock.notifyAll();
            }
         }
      }

      // The scissor is reset to the full surface after every frame, whichever branch ran.
      GLState.applyScissor(0, 0, screenWidth, screenHeight);
   }

   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      screenWidth = width;
      screenHeight = height;
      gl.glViewport(0, 0, screenWidth, screenHeight);
      gl.glMatrixMode(5889);
      gl.glLoadIdentity();
      gl.glOrthof(0.0F, ScreenMetrics.getScaledWidth(), ScreenMetrics.getScaledHeight(), 0.0F, 1024.0F, -1024.0F);
      gl.glMatrixMode(5888);
      GLState.applyScissor(0, 0, screenWidth, screenHeight);
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      gl.glEnableClientState(32884);
      gl.glEnableClientState(32888);
      gl.glEnableClientState(32886);
   }

   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
      engine.BaseRenderer.gl = gl;
      gl.glEnable(3089);
      gl.glEnable(3042);
      gl.glBlendFunc(1, 771);
      gl.glEnable(2929);
      gl.glEnable(3553);
   }
}

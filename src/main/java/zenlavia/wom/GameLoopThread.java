/*
 * Background game-step loop that runs until the view's stopped flag is set. While the view is
 * active, each pass waits for the renderer to finish the previous frame, steps input and the
 * startup queue, marks the next frame ready, then sleeps for the rest of the frame period. When
 * back was consumed, the view is paused or the renderer has not yet initialised, each pass still
 * signals the renderer, so onDrawFrame does not stay blocked waiting for frameReady.
 */
package zenlavia.wom;

import engine.BaseRenderer;
import app.mathutil.Input;
import app.startup.StartupController;

/**
 * Steps the game before start-up at about BaseRenderer.timeoutMs, in lockstep with
 * GameRenderer.
 */
final class GameLoopThread extends Thread {
   final GameSurfaceView view;

   GameLoopThread(GameSurfaceView view) {
      this.view = view;
   }

   @Override
   public final void run() {
      GameSurfaceView surfaceView = this.view;

      while(!surfaceView.stopped) {
         // Holds the start timestamp here; further down it is overwritten with the elapsed time.
         surfaceView.lastFrameTime = System.currentTimeMillis();
         if(!surfaceView.backConsumed && !surfaceView.paused && !surfaceView.renderer.needsInit) {
            // Wait until the renderer has drawn the previous frame
            synchronized(surfaceView.renderer.lock) {
               if(!surfaceView.renderer.idle) {
                  try {
                     surfaceView.renderer.lock.wait();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            }

            Input.flush();
            StartupController.processQueue();
            synchronized(surfaceView.renderer.lock) {
               surfaceView.renderer.frameReady = true;
               surfaceView.renderer.idle = false;
               surfaceView.renderer.lock.notifyAll();
            }

            surfaceView.lastFrameTime = System.currentTimeMillis() - surfaceView.lastFrameTime;
            // For example, with a timeoutMs of 50 and 12 ms of work, the thread sleeps 38 ms. If
            // the work takes timeoutMs or longer, the thread only yields.
            if(surfaceView.lastFrameTime < BaseRenderer.timeoutMs) {
               try {
                  Thread.sleep(BaseRenderer.timeoutMs - surfaceView.lastFrameTime);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            } else {
               Thread.yield();
            }
         } else {
            // Input is reset instead of flushed, and the startup queue is not processed in this
            // state.
            Input.reset();
            synchronized(surfaceView.renderer.lock) {
               surfaceView.renderer.frameReady = true;
               surfaceView.renderer.idle = false;
               surfaceView.renderer.lock.notifyAll();
            }

            Thread.yield();
         }
      }

   }
}

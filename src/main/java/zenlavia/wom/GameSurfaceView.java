/*
 * GL view that owns the GameRenderer and GameLoopThread and turns key presses into the game's
 * input flags. Its constructor publishes itself, the renderer, a DeviceBridge and an
 * EventMessageHandler through static fields of engine.BaseRenderer, where other code reaches them.
 * The public backConsumed and paused flags are shared state: GameLoopThread reads both to decide
 * whether to step, and MainActivity sets paused and reads backConsumed.
 */
package zenlavia.wom;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import ElviVex.bridge.DeviceBridge;

import engine.BaseRenderer;
import geo.location.LocationConfig;
import app.mathutil.Input;
import platform.sdk.adapter.PlatformChannel;

import platform.PlatformManager;

public final class GameSurfaceView extends GLSurfaceView {
   public GameRenderer renderer;
   public boolean backConsumed;
   public boolean paused;
   /**
    * GameLoopThread's loop ends once this is set.
    */
   boolean stopped;
   long lastFrameTime;
   boolean backPending;
   Thread loopThread;

   public GameSurfaceView(Context context) {
      super(context);
      this.backConsumed = false;
      this.paused = false;
      this.stopped = false;
      this.lastFrameTime = 0L;
      this.backPending = false;
      BaseRenderer.bridge = new DeviceBridge();
      BaseRenderer.glViewRef = new WeakReference<>(this);
      BaseRenderer.handler = new EventMessageHandler(this);
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      this.setZOrderOnTop(true);
      // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil.
      this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      this.renderer = new GameRenderer();
      BaseRenderer.holderRef = new WeakReference<>(this.renderer);
      this.setRenderer(this.renderer);
      this.loopThread = new GameLoopThread(this);
      // The loop thread starts only when gameStarted is false; in the other mode GameRenderer
      // steps the game itself.
      if(!BaseRenderer.gameStarted) {
         this.loopThread.start();
      }

      this.getHolder().setFormat(-3);
   }

   // Maps an Android key code to the game's key flag; unknown keys give Integer.MIN_VALUE
   private static int mapKeyCode(int keyCode) {
      // Starts at 256, which codes 14 and 15 keep. Codes 7 and 109 share flag 1, and 23 and 66
      // share 262144. Every other flag is a distinct power of two; for example, code 9 gives 4.
      int flag = 256;
      switch(keyCode) {
      case 4:
         flag = 131072;
         break;
      case 7:
      case 109:
         flag = 1;
         break;
      case 8:
         flag = 2;
         break;
      case 9:
         flag = 4;
         break;
      case 10:
         flag = 8;
         break;
      case 11:
         flag = 16;
         break;
      case 12:
         flag = 32;
         break;
      case 13:
         flag = 64;
         break;
      case 14:
      case 15:
         break;
      case 16:
         flag = 512;
         break;
      case 17:
         flag = 1024;
         break;
      case 18:
         flag = 2048;
         break;
      case 19:
         flag = 4096;
         break;
      case 20:
         flag = 8192;
         break;
      case 21:
         flag = 16384;
         break;
      case 22:
         flag = 32768;
         break;
      case 23:
      case 66:
         flag = 262144;
         break;
      case 82:
         flag = 65536;
         break;
      default:
         flag = Integer.MIN_VALUE;
         break;
      }
      return flag;
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      int key = mapKeyCode(keyCode);
      // keyDown is called even for unmapped keys, with Integer.MIN_VALUE.
      Input.keyDown(key);
      if(key == Integer.MIN_VALUE) {
         handled = false;
      } else if(key == 131072 && (!this.backConsumed || !this.backPending)) {
         this.backPending = PlatformManager.getPlatform(PlatformChannel.channel).back(new BackExitListener(this));
         if(this.backPending) {
            BaseRenderer.renderer.setState(18, null);
            this.backConsumed = true;
         }
      }

      return handled;
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      int key = mapKeyCode(keyCode);
      Input.keyUp(key);
      // Returns false for unmapped keys and for back, leaving their key-up to default handling.
      return key != Integer.MIN_VALUE && key != 131072;
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Touches are consumed only while LocationConfig.running is false. Game input comes from
      // GameTouchLayout.dispatchTouchEvent instead.
      return !LocationConfig.running;
   }
}

/*
 * Hosts the game. onCreate sizes the screen, builds the GameSurfaceView inside a GameTouchLayout
 * and registers a screen-state receiver. Each lifecycle callback passes the event to
 * PlatformLifecycle and reports state changes through engine.BaseRenderer.renderer.setState.
 * resumeCount is shared with ScreenStateReceiver, which calls becameVisible and becameHidden on
 * screen-off and unlock.
 */
package zenlavia.wom;

import engine.BaseRenderer;
import app.core.ImagePicker;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import com.baidu.mapapi.MapActivity;

import java.lang.ref.WeakReference;

import app.mathutil.ScreenMetrics;
import app.render.TextTexture;
import billing.receiver.ReceiverHolder;

public class MainActivity extends MapActivity {
   public PlatformLifecycle lifecycle = new PlatformLifecycle();
   boolean screenOff = false;
   private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
   /**
    * Counts visibility gains minus losses, from both onResume/onPause and the screen broadcasts.
    */
   int resumeCount = 0;

   final void becameVisible() {
      ++this.resumeCount;
      // State 19 is sent only when the count reaches exactly 1 and back has not been consumed. If
      // both onPause and SCREEN_OFF arrive, the count falls from 1 to -1. After onResume it is 0,
      // and state 19 is sent only when USER_PRESENT brings it to 1.
      if(this.resumeCount == 1 && BaseRenderer.renderer != null && !((GameSurfaceView)BaseRenderer.getGLSurfaceView()).backConsumed) {
         BaseRenderer.renderer.setState(19, null);
      }

   }

   final void becameHidden() {
      --this.resumeCount;
      if(BaseRenderer.renderer != null) {
         // Every loss sends state 18, even when the count is already at or below zero.
         BaseRenderer.renderer.setState(18, null);
      }

   }

   private static FrameLayout.LayoutParams createFullScreenParams() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
      params.gravity = 17;
      return params;
   }

   @Override
   protected boolean isRouteDisplayed() {
      return false;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Codes 10 and 11 have no break, so after ImagePicker they fall through and still reach the
      // platforms and the base class.
      switch(requestCode) {
      case 10:
      case 11:
         ImagePicker.handleResult(requestCode, resultCode);
      default:
         this.lifecycle.platformActivityResult(requestCode, resultCode, data);
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Cleared before the GameSurfaceView is built, so its constructor starts GameLoopThread.
      BaseRenderer.gameStarted = false;
      TextTexture.clearCache();
      // requestWindowFeature has to run before any content is set.
      this.requestWindowFeature(1);
      Display display = this.getWindowManager().getDefaultDisplay();
      int screenWidth = display.getWidth();
      int screenHeight = display.getHeight();
      ScreenMetrics.setScreenSize(screenWidth, screenHeight);
      Log.i("view", "height:" + screenHeight );
      Log.i("view", "width:" + screenWidth );
      // Whole megabytes; for example, a 268435456-byte heap gives 256.
      BaseRenderer.memoryMb = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
      System.out.println("maxMemory:" + BaseRenderer.memoryMb);
      this.getWindow().setFlags(1024, 1024);
      this.getWindow().setFlags(128, 128);
      // setActivity and the platform create hook run after the base class is set up.
      super.onCreate(savedInstanceState);
      BaseRenderer.setActivity(this);
      this.lifecycle.platformCreate();
      // The view is created after setActivity and platformCreate, and is reached later only
      // through BaseRenderer.getGLSurfaceView.
      BaseRenderer.glViewRef = new WeakReference<>(new GameSurfaceView(this));
      BaseRenderer.layout = new GameTouchLayout(this);
      BaseRenderer.layout.addView(BaseRenderer.getGLSurfaceView(), createFullScreenParams());
      this.setContentView(BaseRenderer.layout, createFullScreenParams());
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_OFF");
      filter.addAction("android.intent.action.USER_PRESENT");
      // Registered here and unregistered in onDestroy, so each created activity holds one
      // registration.
      this.registerReceiver(this.screenReceiver, filter);
   }

   @Override
   protected void onDestroy() {
      this.lifecycle.platformDestroy();
      this.unregisterReceiver(this.screenReceiver);
      ReceiverHolder.unregisterReceivers();
      TextTexture.clearCache();
      if(BaseRenderer.renderer != null) {
         // State 20 is sent only if a renderer exists, after the receivers and text cache are
         // released.
         BaseRenderer.renderer.setState(20, null);
      }

      super.onDestroy();
   }

   @Override
   protected void onPause() {
      this.lifecycle.platformPause();
      super.onPause();
      ((GameSurfaceView)BaseRenderer.getGLSurfaceView()).paused = true;
      // paused is set on the view GameLoopThread watches, looked up through BaseRenderer because
      // the activity keeps no field for it.
      this.becameHidden();
   }

   @Override
   protected void onResume() {
      this.lifecycle.platformResume();
      super.onResume();
      ((GameSurfaceView)BaseRenderer.getGLSurfaceView()).paused = false;
      this.becameVisible();
   }

   @Override
   protected void onStart() {
      this.lifecycle.platformStart();
      super.onStart();
   }

   @Override
   protected void onStop() {
      this.lifecycle.platformStop();
      super.onStop();
      if(BaseRenderer.renderer != null) {
         // State 16 is sent after the platforms and the base class have stopped.
         BaseRenderer.renderer.setState(16, null);
      }

   }
}

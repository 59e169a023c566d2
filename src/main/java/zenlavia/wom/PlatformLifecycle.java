package zenlavia.wom;

import app.GameContext;
import app.core.ActivityHooks;

import android.content.Intent;

import platform.PlatformManager;

/**
 * Static bridge from Activity callbacks to ActivityHooks and every cached platform.
 */
public final class PlatformLifecycle extends GameContext {
   public static void platformCreate() {
      ActivityHooks.init();
      PlatformManager.onCreate(getHostActivity());
   }

   public static void platformActivityResult(int requestCode, int resultCode, Intent data) {
      PlatformManager.onActivityResult(requestCode, resultCode, data);
   }

   public static void platformStart() {
      PlatformManager.onStart();
   }

   public static void platformResume() {
      ActivityHooks.resume();
      PlatformManager.onResume();
   }

   public static void platformPause() {
      // Pause and stop both release hooks; only resume reacquires them.
      ActivityHooks.release();
      PlatformManager.onPause();
   }

   public static void platformStop() {
      ActivityHooks.release();
      PlatformManager.onStop();
   }

   public static void platformDestroy() {
      PlatformManager.onDestroy();
   }
}

/*
 * Each hook passes one Activity callback to PlatformManager, which calls it on every cached
 * platform. ShakeDetector is created on create, started on resume and stopped on both pause and
 * stop. The class extends engine.BaseRenderer, from which platformCreate takes getActivity.
 */
package zenlavia.wom;

import engine.BaseRenderer;
import app.core.ShakeDetector;

import android.content.Intent;

import platform.PlatformManager;

/**
 * Static bridge from Activity callbacks to ShakeDetector and every cached platform.
 */
public final class PlatformLifecycle extends BaseRenderer {
   /**
    * getActivity must already be set; MainActivity calls setActivity before this.
    */
   public static void platformCreate() {
      ShakeDetector.create();
      PlatformManager.onCreate(getActivity());
   }

   public static void platformActivityResult(int requestCode, int resultCode, Intent data) {
      PlatformManager.onActivityResult(requestCode, resultCode, data);
   }

   public static void platformStart() {
      PlatformManager.onStart();
   }

   public static void platformResume() {
      ShakeDetector.start();
      PlatformManager.onResume();
   }

   public static void platformPause() {
      ShakeDetector.stop();
      PlatformManager.onPause();
   }

   public static void platformStop() {
      ShakeDetector.stop();
      PlatformManager.onStop();
   }

   /**
    * ShakeDetector is left alone here; pause and stop have already stopped it.
    */
   public static void platformDestroy() {
      PlatformManager.onDestroy();
   }
}

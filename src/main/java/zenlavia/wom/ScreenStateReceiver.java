/*
 * Turns screen-off and unlock broadcasts into MainActivity's becameHidden and becameVisible. The
 * activity's screenOff flag makes each run at most once per screen-off and unlock cycle.
 */
package zenlavia.wom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
   final MainActivity activity;

   ScreenStateReceiver(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A USER_PRESENT with no recorded screen-off is ignored, as is a repeated SCREEN_OFF.
      if("android.intent.action.USER_PRESENT".equals(action)) {
         if(this.activity.screenOff) {
            this.activity.becameVisible();
            this.activity.screenOff = false;
         }
      } else if("android.intent.action.SCREEN_OFF".equals(action)) {
         if(!this.activity.screenOff) {
            this.activity.becameHidden();
            this.activity.screenOff = true;
         }
      }

   }
}

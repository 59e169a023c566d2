/*
 * Android Handler that passes every Message to the MessageHandler stored in its obj; any other obj
 * type throws ClassCastException.
 */
package zenlavia.wom;

import android.os.Handler;
import android.os.Message;

import app.mathutil.MessageHandler;

final class EventMessageHandler extends Handler {
   final GameSurfaceView view;

   EventMessageHandler(GameSurfaceView view) {
      this.view = view;
   }

   @Override
   public final void handleMessage(Message message) {
      ((MessageHandler)message.obj).handleMessage(message);
   }
}

/*
 * Handles server responses for the city map by response code. Code 570 empties the nearby list for
 * a hidden player, or else asks for the visible area again. Code 1500 opens a village map while
 * the catching view stack is non-empty, and 1503 runs the Listener carried as the payload, if
 * there is one.
 */
package app.scene.state;

import app.fishing.scene.VillageMap;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Listener;

public final class CityEventHandler extends BaseHandler {

   public CityScreen owner = (CityScreen) CityEventHandler.placeholder;

   // Errors are ignored here.
   @Override
   public final void onError(int code) {
   }

   @Override
   public final void onResponse(Response response) {
      switch(response.code) {
      case 570:
         if (this.owner.game.player.hidden) {
            this.owner.game.nearby.entries.clear();
            break;
         }

         this.owner.reportArea();
         break;
      case 1500:
         if (this.owner.game.catching.state.viewStack.size() > 0) {
            VillageMap village = new VillageMap();
            village.initVillage();
         }
         break;
      case 1503: {
         Listener listener = (Listener)response.payload;
         if (listener != null) {
            listener.onComplete(null);
         }
         break;
      }
      default:
         break;
      }
   }
}

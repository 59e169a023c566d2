/*
 * In mode 0, re-applies the owner screen's current slot when the completed item, read as a
 * HeatList, has a positive value.
 */
package app.resource2;

import app.mathutil.HeatList;
import app.ui.Listener;
import engine.Actor;

public final class ButtonHandler extends Listener {
   public int mode;

   public VillageScreen owner = (VillageScreen)placeholder;

   @Override
    public final void onComplete(final Actor item) {
      switch(this.mode) {
      case 0:
         if(((HeatList)item).value > 0) {
            this.owner.applyState(this.owner.state);
         }
         break;
      default:
      }
   }
}

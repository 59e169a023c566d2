/*
 * Forwards a finished action to its owning chat scene: button id 0 makes the scene attach the list
 * for its selected tab, and any other id does nothing.
 */
package game.village.ui2;

import engine.Actor;
import app.ui.Listener;

public final class VillageButtonHandler extends Listener {
 public VillageChatScene owner = (VillageChatScene) VillageButtonHandler.EMPTY;
 public int buttonId;

 @Override
 public final void onComplete(Actor item) {
  switch(this.buttonId) {
   case 0: this.owner.showPanelForMode(); break;
   default: break;
  }
 }
}

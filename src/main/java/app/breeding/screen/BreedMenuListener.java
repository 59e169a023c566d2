/*
 * Confirmation listener for the abandon dialog that VillageController opens. With action 1 it
 * clears the selected slot's busy flag, sends a villagecp/breed/abandon request tagged 7704, and
 * fades the village panel out.
 */
package app.breeding.screen;

import actions.PetActionHandler;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class BreedMenuListener extends Listener {
   public int action;
   public VillageController controller = (VillageController)BreedMenuListener.placeholder;

   @Override
   public final void onComplete(Actor result) {
      switch(this.action) {
      case 1:
         VillageController villageController = this.controller;
         villageController.selectedPet.setBusy(false);
         PetActionHandler handler = villageController.game.session.petActions;
         int cellIndex = villageController.selectedPet.cellIndex;
         GameState gameState = GameState.getInstance();
         Text module = new Text("villagecp");
         Text section = new Text("breed");
         Text command = new Text("abandon");
         JsonObject params = new JsonObject();
         // The request counts cells from 1 while cellIndex counts from 0, so cell 0 is sent as 1.
         params.put(new Text("cellIndex"), cellIndex + 1);
         AppState appState = AppState.getInstance();
         gameState.session.send(appState.baseUrl, module, section, command, 7704, params, true, true, true, null);
         villageController.showBreedMenu();
         break;
      default:
         break;
      }
   }
}

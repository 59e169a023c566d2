/*
 * Handles server responses for the arena round screen. Response 10800 either shows an arena text
 * and switches scene when the event status is -1, or sets the linked MainScreen's pendingState to
 * 0 so its next runTasks refills the round list. Response 10802 loads the "report" object into a
 * ProfileScreen and dispatches it. Errors are ignored.
 */
package ui.battle;

import app.arena.event.ArenaTexts;
import app.game.battle.BattleSimulator;
import app.json.JsonObject;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import game.screen.ProfileScreen;

public final class EventHandler extends BaseHandler {

   public MainScreen screen;

   public EventHandler() {
      // The cast requires the inherited pendingScreen to be a MainScreen, or construction throws
      // ClassCastException; MainScreen overwrites this field right after constructing the handler.
      this.screen = (MainScreen) pendingScreen;
   }

   @Override
   public final void onResponse(Response response) {
      Text messageText;
      switch (response.code) {
         case 10800:
            if(game.arenaEvent.status == -1) {
               messageText = ArenaTexts.getText(354723);
               new MatchScreen().castSpell(messageText, 6, 1, null);
               game.screens.setScene(4, 1, true);
            } else {
               this.screen.pendingState = 0;
            }
            break;
         case 10802:
            OwnerHolder owner = (OwnerHolder) response;
            messageText = new Text();
            messageText.value = "report";
            if(owner.owner.has(messageText)) {
               JsonObject objectData = owner.owner.getObject(messageText);
               if(objectData != null) {
                  ProfileScreen screen = new ProfileScreen();
                  screen.loadData(objectData);
                  BattleSimulator.dispatchEvent(screen, null, true);
               }
            }
            break;
         default:
            break;
      }
   }

   @Override
   public final void onError(int index) {
   }
}

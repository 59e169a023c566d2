/*
 * Runs the follow-up for a choice made in a city map dialog or panel. bind stores the CityScreen
 * and an action code. onComplete switches on that code to do one of four things: clear the radar
 * cooldown through a server request, refresh the next-level button, open the device location
 * settings, or flip the map between GPS and fixed mode.
 */
package app.scene.state;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import geo.location.LocationService;

public final class CityActionListener extends Listener {

   public int actionCode;
   public CityScreen owner = (CityScreen) CityActionListener.placeholder;

   @Override
   public final void onComplete(Actor actor) {
      switch(this.actionCode) {
      case 6: {
         CityScreen screen = this.owner;
         // The price is recomputed from the cooldown left now, not from when the dialog opened. If
         // the player's first attribute is below it, an error sound and a notice are shown and no
         // request is sent.
         int remaining = screen.remainingCooldown(screen.game.clock.now());
         int price = screen.game.cooldownPrices.priceFor(remaining);
         if (screen.game.player.attributes.get(0) < price) {
            screen.game.sound.play(13);
            Text notice = NameResolver.nameOf(22050);
            MatchScreen noticeScreen = new MatchScreen();
            noticeScreen.castSpell(notice, 6, 1, null);
            break;
         }

         GameState game = GameState.getInstance();
         Text module = new Text("villagecp");
         Text action = new Text("catch2");
         Text command = new Text("clearcd");
         JsonObject params = new JsonObject();
         AppState appState = AppState.getInstance();
         game.session.send(appState.baseUrl, module, action, command, 1502, params, true, true, true, null);
         break;
      }
      case 9:
         this.owner.updateNextButton();
         break;
      case 13:
         LocationService.openLocationSettings();
         break;
      case 14:
         if (this.owner.game.mapOptions.online) {
            this.owner.setOnlineMode(false);
            break;
         }

         this.owner.setOnlineMode(true);
         break;
      default:
         break;
      }

   }

   /**
    * Must be called before the listener is handed to a dialog or panel, since onComplete reads
    * both fields.
    */
   public final void bind(CityScreen owner, int actionCode) {
      this.owner = owner;
      this.actionCode = actionCode;
   }
}

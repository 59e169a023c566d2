package app.dialog2;

import engine.Actor;
import app.boss.net.BossPacketHandler;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

// Callback for the world boss panel. Command 0 checks whether the player
// has enough of resource 0 to cover the remaining time; if so it sends
// the clear-cooldown request, otherwise it shows a message.
public final class VillageCheckHandler extends Listener {
  public WorldBossPanel owner;
  public int command;

  public VillageCheckHandler() {
    owner = (WorldBossPanel) placeholder;
  }

  @Override
  public final void onComplete(Actor sender) {
    GameState game = GameState.getInstance();

    switch (command) {
    default:
      break;

    case 0:
      // Calculate whether the player has enough resources for the
      // remaining time, charged per started block of 60.
      int currentTime = game.clock.now();
      int remaining = game.bossState.cooldownTime - currentTime;
      // Charges per started block of 60: 61 remaining gives (61 + 59) / 60 = 2 blocks, and 0
      // remaining gives 0, so the check passes even with no items.
      int hours = (remaining + 59) / 60;
      int needed = hours * game.bossState.clearCdCost;

      // Compares against the count of item 0; when remaining is negative, needed is negative too
      // and this branch always runs.
      if (game.getGold() >= needed) {
        game.sound.play(0);

        // Resources confirmed; send the request.
        BossPacketHandler handler = game.session.bossHandler;
        GameState gameState = GameState.getInstance();
        Text villageCp = new Text("villagecp");
        Text gboss = new Text("gboss");
        Text clearCd = new Text("clearcd");
        JsonObject body = new JsonObject();
        AppState app = AppState.getInstance();

        // Response code 10203 is sent with a null listener, so any reply is handled outside this
        // class.
        gameState.session.send(app.baseUrl, villageCp, gboss, clearCd, 10203, body, true, true, true, null);
      } else {
        game.sound.play(13);

        // Not enough resources; show the message.
        Text param = NameResolver.nameOf(22050);
        MatchScreen dialog = new MatchScreen();
        dialog.castSpell(param, 6, 1, null);
      }
      break;
    }
  }
}

/*
 * Runs the follow-up for a confirmed dialog on the artifact detail screen, and the mode given to
 * setTarget picks which follow-up runs. Modes 0 and 2 check the player's balance and then send an
 * unlock or refresh request, mode 1 redraws the screen's labels, and modes 3 and 4 lead into
 * ArtifactDetailScreen.tryUpgrade. The detail screen builds each instance, binds it to itself with
 * setTarget and passes it to a dialog as its listener, so setTarget must run first or owner stays
 * the placeholder. Mode 3 can chain a second confirmation through a new mode 4 instance, and any
 * other mode does nothing.
 */
package app.artifact.ui;

import engine.Actor;
import app.artifact.text.ArtifactText;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import app.village.artifact.ArtifactRequests;

public final class ArtifactActionHandler2 extends Listener {
  public int mode;
  public ArtifactDetailScreen owner = (ArtifactDetailScreen) ArtifactActionHandler2.placeholder;

  public final void setTarget(ArtifactDetailScreen panel, int mode) {
    this.owner = panel;
    this.mode = mode;
  }

  @Override
  public final void onComplete(Actor actor) {
    switch (mode) {
      case 0:
        {
          // unlock request
          ArtifactDetailScreen screen = owner;
          // Unlock is paid from player attribute 0. With too little, an error sound and a notice
          // are shown and the break ends the case before any request is built.
          int safeCost = screen.text.artifacts.unlockPrice;

          int current = screen.text.player.attributes.get(0);

          if (current < safeCost) {
            screen.text.sound.play(13); // error sound
            MatchScreen dialog = new MatchScreen();
            dialog.castSpell(NameResolver.nameOf(22050), 6, 1, null);
            break;
          }

          // click sound
          screen.text.sound.play(0);

          // The message handler is given the screen as listPanelRef and is then passed to send as
          // the callback task.
          ArtifactMessageHandler task = new ArtifactMessageHandler();

          task.listPanelRef = screen;

          ArtifactRequests botui = screen.text.session.artifactRequests;

          int selectedOwnArtifactLevel = screen.artifact.ownArtifactId;

          GameState app = GameState.getInstance();
          Text str = new Text("villagecp");

          Text str2 = new Text("artifacts2");
          Text str3 = new Text("unlock");
          JsonObject json = new JsonObject();
          Text str4 = new Text();
          str4.value = "myartifactsId";
          // The request body carries only myartifactsId, the screen's ownArtifactId.
          json.put(str4, selectedOwnArtifactLevel);

          AppState ui = AppState.getInstance();
          // Unlock passes 0x1C86 as the request id and the "unlock" action, while refresh below
          // passes 0x1C8A and "refresh".
          app.session.send(ui.baseUrl, str, str2, str3, 0x1C86, json, true, true, true, task);
          break;
        }
      case 1:
        // update panel
        owner.updateLabels();
        break;
      case 2:
        {
          // refresh request
          ArtifactDetailScreen screen = owner;
          // Same flow as unlock, but the balance is checked against refreshPrice instead of
          // unlockPrice.
          int safeCost = screen.text.artifacts.refreshPrice;

          int current = screen.text.player.attributes.get(0);

          if (current < safeCost) {
            screen.text.sound.play(13); // error sound
            MatchScreen dialog = new MatchScreen();
            dialog.castSpell(NameResolver.nameOf(22050), 6, 1, null);
            break;
          }

          // click sound
          screen.text.sound.play(0);

          ArtifactMessageHandler task = new ArtifactMessageHandler();

          task.listPanelRef = screen;

          ArtifactRequests botui = screen.text.session.artifactRequests;

          int selectedOwnArtifactLevel = screen.artifact.ownArtifactId;

          GameState app = GameState.getInstance();
          Text str = new Text("villagecp");

          Text str2 = new Text("artifacts2");
          Text str3 = new Text("refresh");
          JsonObject json = new JsonObject();
          Text str4 = new Text();
          str4.value = "myartifactsId";
          json.put(str4, selectedOwnArtifactLevel);

          AppState ui = AppState.getInstance();
          app.session.send(ui.baseUrl, str, str2, str3, 0x1C8A, json, true, true, true, task);
          break;
        }
      case 3:
        {
          // while repeating, ask once more before the safe upgrade starts
          ArtifactDetailScreen panel = owner;
          // While the screen repeats upgrades (confirming), a second dialog with a mode 4 listener
          // is shown, so tryUpgrade runs only after that confirmation too; otherwise it runs at
          // once.
          if (panel.confirming) {
            ArtifactActionHandler2 next = new ArtifactActionHandler2();
            next.setTarget(panel, 4);
            Text msg = ArtifactText.get(460972);
            GameDialog dialog = new GameDialog();
            dialog.showWithListeners(panel.text.texts.strings.safeUpgradeTitle, msg, 6, next, null);
            break;
          }

          panel.tryUpgrade();
          break;
        }
      case 4:
        // Reached from the second confirmation built in mode 3.
        owner.tryUpgrade();
        break;
      default:
        break;
    }
  }
}

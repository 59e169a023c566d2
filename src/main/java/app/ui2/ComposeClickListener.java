/*
 * Confirmation callback for the gem compose dialog. When action is 1, it sends a compose request
 * for the screen's selected gem and routes the server reply to a ComposeResultHandler bound to the
 * same screen.
 */
package app.ui2;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.reward2.RewardApplier;
import app.ui.Listener;

public final class ComposeClickListener extends Listener
{
  public GemComposeScreen screen = (GemComposeScreen)pn;
  public int action;

  public ComposeClickListener()
  {
  }

  @Override
  public final void onComplete(Actor value)
  {
    GemComposeScreen composeScreen;
    ComposeResultHandler handler;

    // Only action 1 has an effect; any other value makes onComplete do nothing.
    switch(action)
    {
      case 1:
        composeScreen = screen;
        handler = new ComposeResultHandler();
        handler.screen = composeScreen;
        RewardApplier target = composeScreen.game.session.hangoutModule;
        // The selected entry's buildTime is sent as GemId; GemComposeScreen also uses it as the
        // gem definition id for the preview panel.
        int gemId = composeScreen.selectedGem.buildTime;
        GameState state = GameState.getInstance();
        Text mainScreen = new Text("villagecp");
        Text gemManage = new Text("gemCompose");
        Text composeAction = new Text("compose");
        JsonObject payload = new JsonObject();
        payload.put(new Text("GemId"), gemId);
        AppState app = AppState.getInstance();
        // Request code 9602 is the value ComposeResultHandler.onResponse switches on, so the two
        // must match.
        state.session.send(app.baseUrl, mainScreen, gemManage, composeAction, 9602, payload, true, true, true, handler);
        break;
    }
  }
}

/*
 * Confirmation listener that, at step 1, sends the proposal request for its owning ProposeScreen;
 * any other step does nothing. It takes the screen's player userId, the chosen ring's first value
 * and a message. It posts them as uId2, ring and msg to user/couple/propose with response code
 * 9802. The reply goes to a new ProposeResponseHandler bound to the same screen.
 */
package app.proposal;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model3.PlayerInfo;
import app.session2.TextLookup;
import app.ui.Listener;
import m.aw.wedding.WeddingRequests;

public final class ProposeSender extends Listener {
    public int step;
    public ProposeScreen owner = (ProposeScreen) ProposeSender.currentOwner;

    @Override
    public final void onComplete(Actor data) {
        switch (this.step) {
            case 1:
                ProposeScreen screen = this.owner;
                Text msg0 = screen.text;
                // the player's own text, or a default message
                Text msg = msg0.length() > 0 ? screen.text : (game.activity.target.sex == 2 ? TextLookup.lookup(340656) : TextLookup.lookup(340642)).replace(game.placeholder0, game.activity.target.userName);
                // The handler is bound to this screen, so a successful 9802 reply opens the
                // screen's dialog.
                ProposeResponseHandler handler = new ProposeResponseHandler();
                handler.owner = screen;
                WeddingRequests req = game.session.weddingRequests;
                PlayerInfo info = screen.player;
                // screen.item must already hold the slot picked by proposeWithRing; a null item
                // throws here.
                int ringType = screen.item.first;
                GameState gs = GameState.getInstance();
                Text category = new Text("user");
                Text action = new Text("couple");
                Text endpoint = new Text("propose");
                JsonObject params = new JsonObject();
                // One Text key object is reused, with its value changed to ring and then msg after
                // each put.
                Text key = new Text("uId2");
                params.put(key, info.userId);
                key.value = "ring";
                params.put(key, ringType);
                key.value = "msg";
                params.put(key, msg);
                AppState app = AppState.getInstance();
                gs.session.send(app.baseUrl, category, action, endpoint, 9802, params, true, true, true, handler);
                return;
            default:
                return;
        }
    }
}

/*
 * Confirm-dialog listener for the couple screen: when type is 2 it sends a "user/couple/divorce"
 * request with request code 9817, and the reply goes to a CoupleResultHandler bound to the same
 * screen.
 */
package app.marriage;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import m.aw.wedding.WeddingRequests;

public final class CoupleCallback extends Listener {
	public CoupleScreen screen;

	public int type;
	public int value;

	public CoupleCallback () {
		this.screen = (CoupleScreen)defaultOwner;
	}

	@Override
	public void onComplete(Actor result) {
		// Only type 2 is acted on. Any other type leaves the callback doing nothing.
		switch (this.type) {
		case 2:
			CoupleResultHandler handler = new CoupleResultHandler();
			handler.owner = this.screen;
			WeddingRequests requests = this.screen.game.session.weddingRequests;
			// CoupleScreen sets value to 0 or to weddingManager.divorceFb, and it is sent
			// unchanged as useFB.
			int useFb = this.value;
			GameState state = GameState.getInstance();
			Text userText = new Text("user");
			Text coupleText = new Text("couple");
			Text actionText = new Text("divorce");
			JsonObject params = new JsonObject();
			params.put(new Text("useFB"), useFb);
			AppState app = AppState.getInstance();
			state.session.send(app.baseUrl, userText, coupleText, actionText, 9817, params, true, true, true, handler);
			break;
		}
	}
}

package app.prompt.view;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.task.VillageScene;
import app.ui.Listener;

/**
 * The trade building's popup entry (ActionHandler mode 9, entry 21): asks for the player's trade
 * (villagecp/trade getmytrade, 5500) and opens the trade scene once the reply is in, as the scene
 * lays out the five merchants of that reply when it opens. The scene reports to the listener
 * (ActionHandler mode 16): 1 a run sent, 2 its award taken.
 */
public final class ChoicePrompt extends BaseHandler {
	public Listener target;

	public final void show(Listener listener) {
		this.target = listener;
		GameState game = GameState.getInstance();
		AppState app = AppState.getInstance();
		game.session.send(app.baseUrl, new Text("villagecp"), new Text("trade"), new Text("getmytrade"), 5500, new JsonObject(), false, true, true, this);
	}

	@Override
	public final void onResponse(Response response) {
		new VillageScene().initialize(this.target);
	}

	/** A failed request opens nothing. */
	@Override
	public final void onError(int code) {
	}
}

/*
 * Listener for a two-step flow on the role list. In state 1 it remembers the chosen role on the
 * view and shows a confirmation dialog whose listener is a new handler in state 2. State 2 sends a
 * signed giftbag receive request for that role and hands the reply to a MenuHandler bound to the
 * same view. The view's info field carries the role between the two steps.
 */
package app.game.session.view;

import app.config.AppState;
import app.config.GameState;
import app.device.DeviceInfo;
import app.dialog.GameDialog;
import app.game.session.RoleEntry;
import app.game.session.ServerInfo;
import app.json.JsonObject;
import engine.Actor;
import app.mathutil.AppInfo;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.session.signing.RequestSigner;
import app.text.StringTable;
import app.ui.Listener;

public final class GameMessageHandler extends Listener {
	public int state;
	public GameView view = (GameView) primary;

	public final void bind(GameView view, int state) {
		this.view = view;
		this.state = state;
	}

	@Override
	public final void onComplete(Actor actor) {
		switch (this.state) {
		case 1: {
			RoleEntry entry = (RoleEntry) actor;
			// Kept on the view because the state-2 handler has no actor of its own to read the
			// role from.
			this.view.info = entry;
			GameMessageHandler handler = new GameMessageHandler();
			handler.bind(this.view, 2);
			Text title = StringTable.lookup(259588);
			Text message = StringTable.lookup(259574);
			AppState appState = AppState.getInstance();
			Text key = Text.valueOf(entry.width);
			// The server is looked up by the role's width as text; its name fills the first
			// placeholder and the role title the second, falling back to a string-table text when
			// the title is null or empty.
			ServerInfo serverInfo = (ServerInfo) appState.dataStore.itemsById
				.getViewByKey(key);
			Text named = message.replace(this.view.host.placeholder0,
				serverInfo.name);
			Text text;
			if (GameState.isNullOrEmpty(entry.title)) {
				Text fallback = StringTable.lookup(259583);
				text = named.replace(this.view.host.placeholder1,
					fallback);
			} else {
				text = named.replace(this.view.host.placeholder1,
					entry.title);
			}
			new GameDialog().showWithListeners(title, text, 6, handler,
				null);
			break;
		}
		case 2: {
			MenuHandler resultHandler = new MenuHandler();
			resultHandler.view = this.view;
			GameState gameState = GameState.getInstance();
			RequestSigner context = gameState.session.signer;
			// width goes out as the server id and kind as the uid, the same fields GameView fills
			// for its fallback entry.
			int serverId = this.view.info.width;
			int uid = this.view.info.kind;
			GameState instance = GameState.getInstance();
			ApiRequest request = new ApiRequest();
			request.body = AppState.getInstance().baseUrl;
			request.version = 22;
			request.config = resultHandler;
			Text module = new Text();
			module.value = "giftbag";
			Text action = new Text();
			action.value = "";
			// The third argument is a random number drawn from the signer's generator over 0 to
			// 65535.
			request.setParams(module, action, Text.valueOf(context.random.nextInt(0, 65535)));
			request.params = new JsonObject();
			Text actionKey = new Text();
			actionKey.value = "";
			Text actionValue = new Text("receive");
			request.params.put(actionKey, actionValue);
			Text tokenKey = new Text();
			tokenKey.value = "";
			Text token = AppInfo.getToken();
			request.params.put(tokenKey, token);
			Text serverKey = new Text();
			serverKey.value = "";
			request.params.put(serverKey, serverId);
			Text uidKey = new Text();
			uidKey.value = "uid";
			request.params.put(uidKey, uid);
			DeviceInfo device = DeviceInfo.getInstance();
			Text deviceKey = new Text();
			deviceKey.value = "";
			request.params.put(deviceKey, device.uuid);
			// Signing comes after every param is put, so all of them are covered, and the request
			// is sent only after signing.
			instance.session.signRequest(request);
			instance.session.connection.send(request);
			gameState.session.sendNextPending();
			break;
		}
		default:
			break;
		}
	}
}

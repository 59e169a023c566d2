/*
 * Builds and wraps village requests. startRequest refreshes villageConfig from the payload for
 * codes 0x28a0, 0x28a1 and 0x28a2, then returns the payload wrapped in an OwnerHolder tagged with
 * that code. sendRequestWithArgs posts request 0x28a1 with a server id and a user id and passes
 * the reply to the given handler.
 */
package village.request2;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class VillageRequests {
	public static Response startRequest(int code, JsonObject payload) {
		OwnerHolder holder = null;
		GameState state = GameState.getInstance();
		Text dbg = new Text();
		switch (code) {
		case 0x28a0:
			state.villageConfig.parseConfig(payload);
			holder = new OwnerHolder();
			holder.code = code;
			holder.owner = payload;
			break;
		case 0x28a1:
			state.villageConfig.parseConfig(payload);
			holder = new OwnerHolder();
			holder.code = code;
			holder.owner = payload;
			break;
		case 0x28a2:
			state.villageConfig.parseConfig(payload);
			holder = new OwnerHolder();
			holder.code = code;
			holder.owner = payload;
			break;
		default:
			break;
		}
		// Any other code returns null and leaves villageConfig unchanged.
		return holder;
	}

	public static void sendRequestWithArgs(BaseHandler handler, int serverId, int userId) {
		GameState instance = GameState.getInstance();
		Text villageCp = new Text("villagecp");
		Text bainian = new Text("bainian");
		Text empty = new Text("");
		JsonObject json = new JsonObject();
		Text key = new Text();
		key.value = "";
		json.put(key, serverId);
		key.value = "";
		json.put(key, userId);
		AppState appState = AppState.getInstance();
		instance.session.send(appState.baseUrl, villageCp, bainian, empty,
				0x28a1, json, true, true, true, handler);
	}
}

package start;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Logs a role in through the game's own requests: the login (syncLoginInsId, 14: its reply keeps
 * the auth and the uid), the player's data (getMyUserBaseInfo, 15) and the seed tables the loading
 * screen asks for (1006); the game server (baseUrl, localeTag) is pointed at the stand-in as the
 * server choice (#13, ServerSelectScene.applyServerConfig) would. The server list there cannot be
 * filled yet (README), so the feature tests start here.
 */
public final class RoleLogin {
	public static void login(GameDriver d, String account) {
		// the game's first frame (StartupController.start) sets the listeners that take the reply
		if (d.frame == 0) {
			d.frames(1);
		}
		JsonObject params = new JsonObject();
		params.put(new Text("bpaccount"), new Text(account));
		params.put(new Text("sid"), new Text("1"));
		Text url = d.game().session.actionUrl;
		d.game().session.send(url, new Text("user"), new Text("base"), new Text("syncLoginInsId"), 14, params, false, true, false, null);
		for (int i = 0; i < 200 && d.game().player.userId == 0; i++) {
			d.frames(1);
		}
		AppState.getInstance().baseUrl = url;
		AppState.getInstance().localeTag = url;
		d.game().session.send(url, new Text("user"), new Text("base"), new Text("getMyUserBaseInfo"), 15, new JsonObject(), false, true, false, null);
		d.game().session.send(url, new Text("manor"), new Text(""), new Text(""), 1006, new JsonObject(), false, true, false, null);
		for (int i = 0; i < 300 && (d.game().seeds == null || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
	}
}

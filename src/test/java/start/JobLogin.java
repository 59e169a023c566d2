package start;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Logs a role in through the game's own login request (syncLoginInsId, 14: its reply handler keeps
 * the auth and the role's uid) and points the game server at the stand-in as the server choice (#13)
 * would; the server list there cannot be filled yet (README), so the job tests start here.
 */
public final class JobLogin {
	public static void login(GameDriver d, String account) {
		JsonObject params = new JsonObject();
		params.put(new Text("bpaccount"), new Text(account));
		params.put(new Text("sid"), new Text("1"));
		d.game().session.send(d.game().session.actionUrl, new Text("user"), new Text("base"),
				new Text("syncLoginInsId"), 14, params, false, true, false, null);
		for (int i = 0; i < 200 && AppState.getInstance().auth == null; i++) {
			d.frames(1);
		}
		AppState.getInstance().baseUrl = d.game().session.actionUrl;
	}
}

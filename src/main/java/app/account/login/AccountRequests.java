package app.account.login;

import static engine.Actor.game;

import app.json.JsonObject;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.session.BaseHandler;

/**
 * The account gateway's own requests: login with an account and password (13; 17 for the linked
 * account login) and registration (16; 18 linked). They go to the gateway (session.actionUrl)
 * without an auth token; the reply reaches the handler under the request's number.
 */
public final class AccountRequests {
	private AccountRequests() {
	}

	/**
	 * Logs in with an account and its password (user/login).
	 */
	public static void login(BaseHandler handler, int number, Text account, Text password) {
		JsonObject params = new JsonObject();
		params.put(new Text("account"), account);
		params.put(new Text("password"), password);
		send(handler, number, "login", params);
	}

	/**
	 * Registers a new account (user/register) with the player's gender and region.
	 */
	public static void register(BaseHandler handler, Text account, Text password, int gender, Text region, int number) {
		JsonObject params = new JsonObject();
		params.put(new Text("account"), account);
		params.put(new Text("password"), password);
		params.put(new Text("gender"), gender);
		params.put(new Text("region"), region);
		send(handler, number, "register", params);
	}

	private static void send(BaseHandler handler, int number, String action, JsonObject params) {
		ApiRequest request = new ApiRequest();
		request.body = game.session.actionUrl;
		request.timeout = 20;
		request.version = number;
		request.config = handler;
		request.setParams(new Text("user"), new Text(action), Text.valueOf(game.session.signer.random.nextInt(0, 65535)));
		request.params = params;
		game.session.initConnection();
		game.session.signRequest(request);
		game.session.connection.send(request);
	}
}

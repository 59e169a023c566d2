/*
 * Handles the reply to the join request that MassFight.tryEnroll sends: response code 10300
 * switches to scene 53, and every other code and any error are ignored.
 */
package game.massfight;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;

public final class MassFightEventHandler extends BaseHandler {

	public MassFightEventHandler() {
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
		case 10300:
			GameState.getInstance().screens.setScene(53, 1, false);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onError(int commandType) {
	}
}

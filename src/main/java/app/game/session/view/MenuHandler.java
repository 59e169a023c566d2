/*
 * Handles the giftbag reply (code 22) for GameView: status zero closes the popup, any non-zero
 * status shows the server message on a MatchScreen, and an error with status 20 shows a fixed
 * string. sendNextPending runs on every handled branch except a positive status.
 */
package app.game.session.view;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.text.StringTable;

public final class MenuHandler extends BaseHandler {
	public GameState gameState = (GameState) primary;
	public GameView view = (GameView) primary;

	public MenuHandler() {
		gameState = GameState.getInstance();
	}

	@Override
	public final void onError(int i) {
		switch (i) {
		case 20:
			Text lookup = StringTable.lookup(259572);
			new MatchScreen().castSpell(lookup, 6, 1, null);
			gameState.session.sendNextPending();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
		case 22:
			if (response.status == 0) {
				view.showPopup();
				gameState.session.sendNextPending();
			} else if (response.status > 0) {
				new MatchScreen().castSpell(response.message, 6, 1,
					null);
			} else {
				new MatchScreen().castSpell(response.message, 6, 1,
					null);
				gameState.session.sendNextPending();
			}
			break;
		default:
			break;
		}
	}
}

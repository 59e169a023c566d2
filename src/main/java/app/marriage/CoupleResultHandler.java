/*
 * Handles replies to couple-screen requests by response code, where status 0 means success. On
 * success, codes 9805 and 10100 redraw the screen through refresh, and 9817 closes it and shows a
 * fixed text. On any other status the screen closes and the server's message is shown under the
 * error title. Unlisted codes are ignored.
 */
package app.marriage;

import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;
import app.session2.TextLookup;

public final class CoupleResultHandler extends BaseHandler {
	public CoupleScreen owner;

	public CoupleResultHandler () {
		this.owner = (CoupleScreen)CoupleResultHandler.defaultOwner;
	}

	@Override
	public void onError(int value) {}

	@Override
	public void onResponse(Response response) {
		switch (response.code) {
		case 9805:
			if (response.status == 0) {
				this.owner.refresh();
				break;
			}
			this.owner.showMainScreen();
			GameDialog failDialog = new GameDialog();
			failDialog.showWithListener(this.owner.game.texts.strings.errorTitle, response.message, 3, null);
			break;
		case 9817:
			// 9817 is the request code CoupleCallback sends with its divorce request.
			if (response.status == 0) {
				this.owner.showMainScreen();
				GameDialog doneDialog = new GameDialog();
				doneDialog.showWithListener(this.owner.game.texts.strings.errorTitle, TextLookup.lookup(340683), 3, null);
				break;
			}
			this.owner.showMainScreen();
			GameDialog divorceDialog = new GameDialog();
			divorceDialog.showWithListener(this.owner.game.texts.strings.errorTitle, response.message, 3, null);
			break;
		case 10100:
			if (response.status == 0) {
				this.owner.refresh();
				break;
			}
			this.owner.showMainScreen();
			GameDialog errorDialog = new GameDialog();
			errorDialog.showWithListener(this.owner.game.texts.strings.errorTitle, response.message, 3, null);
			break;
		}
	}
}

/*
 * Handles wedding-screen replies. Status 0 on code 9805 or 9813 refills the description panels,
 * and a failed 9813 shows the server message under the error title; failed 9805 replies, other
 * codes and transport errors are ignored.
 */
package app.wedding;

import app.dialog.GameDialog;
import app.session.BaseHandler;
import app.session.Response;

public final class WeddingResultHandler extends BaseHandler {
	public WeddingScreen owner;

	public WeddingResultHandler () {
		this.owner = (WeddingScreen)defaultOwner;
	}

	@Override
	public void onError(int value) {}

	@Override
	public void onResponse(Response response) {
		switch (response.code) {
		case 9805:
			if (response.status == 0) {
				this.owner.refreshPanels();
			}
			break;
		case 9813:
			if (response.status == 0) {
				this.owner.refreshPanels();
				break;
			}
			GameDialog dialog = new GameDialog();
			dialog.showWithListener(this.owner.game.texts.strings.errorTitle, response.message, 3, null);
			break;
		}
	}
}

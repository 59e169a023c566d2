/*
 * Handles replies to the guild requests by finding the screen named "Subscreen_Guild7" under the
 * root screen. For codes 7019, 7020 and 7021, status 0 activates that screen. Any other status
 * changes the scene and shows the server's message in an error dialog. Other codes are ignored.
 */
package app.guild3;

import app.dialog.GameDialog;
import app.config.GameState;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

/**
 * Handles server responses for guild requests.
 * On success the guild subscreen is notified; otherwise the server message is shown.
 */
public final class GuildResultListener extends BaseHandler {

	/**
	 * Errors reported through this method produce neither a dialog nor a screen change.
	 */
	@Override
	public final void onError(int unused) {
		// no-op
	}

	/** Dispatch response based on response code (7019, 7020, 7021). */
	@Override
	public final void onResponse(Response response) {
		GameState state = GameState.getInstance();
		Text screenName = new Text("Subscreen_Guild7");
		// If the subscreen is no longer under the root, the reply is dropped, including its error
		// message.
		GuildSubscreen subscreen = (GuildSubscreen) Group.findChildAt(state.rootScreen, screenName, true);
		if (subscreen != null) {
			switch (response.code) {
				case 7019: {
					if (response.status == 0) {
						subscreen.activate();
					} else {
						// The scene change runs before the error dialog opens, so the dialog
						// appears over the new scene.
						state.screens.setScene(4, 1, true);
						GameDialog dlg = new GameDialog();
						dlg.showWithListener(state.texts.common.errorTitle, response.message, 3, null);
					}
					break;
				}
				case 7020: {
					if (response.status == 0) {
						subscreen.activate();
					} else {
						state.screens.setScene(4, 1, true);
						GameDialog dlg = new GameDialog();
						dlg.showWithListener(state.texts.common.errorTitle, response.message, 3, null);
					}
					break;
				}
				case 7021: {
					if (response.status == 0) {
						subscreen.activate();
					} else {
						state.screens.setScene(4, 1, true);
						GameDialog dlg = new GameDialog();
						dlg.showWithListener(state.texts.common.errorTitle, response.message, 3, null);
					}
					break;
				}
				default:
					break;
			}
		}
	}
}

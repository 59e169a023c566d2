package app.ui.guildhall;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;

import app.guild.ItemNames;

import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

public final class GuildMessageListener extends BaseHandler {

	/** Parent screen */
	public GuildScreen screen;

	/** Selects which part of the success message is shown */
	public boolean isOwner;

	public GuildMessageListener() {
		this.screen = (GuildScreen) NONE;
	}

	@Override
	public final void onError(int unused) {
		// no-op
	}

	/**
	 * Handle server response — show a popup or close the screen with the server message.
	 */
	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
			// Only join responses are handled; other codes are ignored.
			case 7018: {
				if (response.status == 0) {
					screen.refreshLabels();
					Text msg = ItemNames.lookup(212506);
					MatchScreen popup = new MatchScreen();
					// isOwner true, from a zero fee, shows segment 3; a paid fee shows segment 1.
					popup.castSpell(isOwner ? msg.replace(game.placeholder0, Text.valueOf(3)) : msg.replace(game.placeholder0, Text.valueOf(1)), 6, 1, null);
				} else {
					// Close the screen and show the server message
					screen.openDialog();
					GameDialog dlg = new GameDialog();
					dlg.showWithListener(screen.game.texts.common.errorTitle, response.message, 3, null);
				}
				break;
			}
			default:
				break;
		}
	}
}

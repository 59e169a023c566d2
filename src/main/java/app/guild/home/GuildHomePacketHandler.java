/*
 * Handles the reply to GuildHomeForm.requestGuildAction. On code 7018 with status 0, it refreshes
 * the form's labels and shows message 212506 with 3 appended for a leader request, or 1 otherwise.
 * On a nonzero status, it fades the form out and shows the server message in an error dialog.
 */
package app.guild.home;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildHomePacketHandler extends BaseHandler {
	
	public GuildHomeForm owner;
	public boolean isLeader;
	
	public GuildHomePacketHandler() {
		super();
		owner = (GuildHomeForm) currentOwner;
	}

	@Override
	public final void onError(int errorCode) {
	}

	@Override
	public final void onResponse(Response response) {
		int buildGen  = response.code;
		switch(buildGen) {
		case 7018:
			if (response.status == 0) {
				owner.refreshInfo();
				Text blank = new Text();
				MatchScreen screen = new MatchScreen();
				Text message = ItemNames.lookup(212506);
				if (isLeader) {
					message = message.append(3);
				} else {
					message = message.append(1);
				}
				screen.castSpell(message, 3 * 2, 1, null);
			} else {
				owner.openSubScreen();
				new GameDialog().showWithListener(owner.game.texts.common.errorTitle, response.message, 3, null);
			}
			break;
		default: break;
		}
	}
	
}

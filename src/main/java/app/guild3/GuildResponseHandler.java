/*
 * Handles the reply to GuildScreen.requestJoin's build request. On code 7018 with zero status it
 * refreshes the screen and shows string 212506 with 3 substituted when isLeader is set, otherwise
 * with 1. A non-zero status fades the screen out and shows the server message in an error dialog.
 */
package app.guild3;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildResponseHandler extends BaseHandler {
	public GuildScreen screen = (GuildScreen)placeholder;
	public boolean isLeader;

	@Override
	public void onError(int progress){

	}

	@Override
	public void onResponse(Response response){
		switch(response.code){
			case 7018:
				if(response.status == 0){
					screen.refreshInfo();
					MatchScreen matchScreen = new MatchScreen();
					Text msgText = ItemNames.lookup(212506);
					if(isLeader){
						matchScreen.castSpell(msgText.replace(game.placeholder0, Text.valueOf(3)), 6, 1, null);
					}else{
						matchScreen.castSpell(msgText.replace(game.placeholder0, Text.valueOf(1)), 6, 1, null);
					}
				}else{
					screen.openDialog();
					GameDialog gameDialog = new GameDialog();
					gameDialog.showWithListener(screen.host.texts.common.errorTitle, response.message, 3, null);
				}
			default:
		}
	}
}

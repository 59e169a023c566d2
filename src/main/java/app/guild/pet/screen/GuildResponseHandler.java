/*
 * Handles the reply to a build request sent by GuildPanel.joinGuild. For code 7018 with status 0,
 * it refreshes the panel and shows message 212506, filled with 3 for a free build and 1 otherwise.
 * Any other status fades the panel out and shows the server's message in an error dialog. Other
 * codes and onError are ignored.
 */
package app.guild.pet.screen;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildResponseHandler extends BaseHandler {
    public GuildPanel panel = (GuildPanel) GuildResponseHandler.placeholder;
    public boolean isFree;

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            default:
                break;

            case 7018:
                if (response.status == 0) {
                    panel.refreshInfo();
                    new Text();
                    MatchScreen screen = new MatchScreen();
                    Text message = ItemNames.lookup(212506);
                    // The placeholder is filled with 3 when isFree is set and with 1 otherwise.
                    screen.castSpell(isFree ? message.replace(game.placeholder0, Text.valueOf(3)) : message.replace(game.placeholder0, Text.valueOf(1)), 6, 1, null);
                }
                else {
                    panel.showDialog();
                    GameDialog dialog = new GameDialog();
                    Text title = panel.game.texts.common.errorTitle;
                    dialog.showWithListener(title, response.message, 3, null);
                }
                break;
        }
    }

    @Override
    public void onError(int value) {
    }
}

/*
 * Handles the server reply to the build request that GuildScreen.requestFight sends. For code 7018
 * with status 0 it refreshes the screen and shows a notice whose text depends on isLeader. Any
 * other status fades the screen out and shows the server message in an error dialog.
 */
package app.ui.guild;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class GuildJoinHandler extends BaseHandler {
    public GuildScreen screen = ((GuildScreen) defaultScreen);
    public boolean isLeader;

    @Override
    public void onError(int status) {
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 7018:
                if (response.status == 0) {
                    this.screen.refresh();
                    Text fmt = ItemNames.lookup(212506);
                    // requestFight sets isLeader from MathUtil.greaterThan(i, 0); when it is true
                    // the looked-up text gets 3 appended, otherwise 1.
                    new MatchScreen().castSpell(this.isLeader ? fmt.append(3) : fmt.append(1), 6, 1, null);
                    return;
                }
                this.screen.showOverlay();
                new GameDialog().showWithListener(this.screen.host.texts.common.errorTitle, response.message, 3, null);
                return;
            default:
                return;
        }
    }
}

/*
 * Handles the reply to the guild request GuildNavigator sends when it has no guild id. For code
 * 7007, a player still without a guild (id 0) gets a newly refreshed GuildListForm unless one is
 * already open in the root screen; any other id goes back to GuildNavigator.openGuildScreen.
 */
package app.guild2;

import app.config.GameState;

import app.guild.list.GuildListForm;

import app.session.BaseHandler;
import app.session.Response;

import app.mathutil.Text;

public final class GuildPacketHandler extends BaseHandler {

    @Override
    public final void onError(int deltaMs) {
        // no-op
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 7007:
                GameState state = GameState.getInstance();
                if (state.guild.guildInfo.guildId == 0) {
                    GuildListForm listForm = (GuildListForm) state.rootScreen.findChild(new Text("GuildListForm"), true);
                    if (listForm == null) {
                        listForm = new GuildListForm();
                        listForm.refresh();
                    }
                } else {
                    GuildNavigator.openGuildScreen(state.guild.guildInfo.guildId);
                }
                break;
        }
    }
}

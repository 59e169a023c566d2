/*
 * Continues after a guild has been created: VillageCreateHandler calls onComplete on success, and
 * for page 0 the list closes and the player's new guild screen opens.
 */
package app.guild.list;

import engine.Actor;

import app.guild2.GuildNavigator;

import app.ui.Listener;

public final class GuildListCallback extends Listener {

    public GuildListForm form = (GuildListForm) placeholder;
    public int page;

    @Override
    public final void onComplete(Actor actor) {
        GuildListForm form = this.form;
        switch (page) {
            case 0: {
                // Close the list, because the new guild is created.
                form.close();
                GuildNavigator.openGuildScreen(form.game.guild.guildInfo.guildId);
                break;
            }
        }
    }
}

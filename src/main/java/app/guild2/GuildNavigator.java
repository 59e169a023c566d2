package app.guild2;

import app.config.GameState;

import engine.Actor;

import app.guild.list.GuildListForm;

import game.guild.GuildRequests;

import app.guild.other.OtherGuildForm;

import app.guild.subscreen.GuildWorldState;
import app.guild.subscreen.GuildWorldSubscreen;

import app.mathutil.Text;

/**
 * Coordinates transitions to guild screens.
 */
public final class GuildNavigator extends Actor {

    /**
     * Open the guild screen for the given guild.
     *
     * If guildId > 0, closes the other-guild and guild list forms and shows the guild world screen.
     * Otherwise requests the player's guild data.
     */
    public static void openGuildScreen(final int guildId) {
        // Any positive id is treated as an existing guild; zero or a negative id falls through to
        // a server request whose reply decides the screen.
        if (guildId > 0) {
            // Real guild — show the world subscreen.
            GameState state = GameState.getInstance();
            Text formName = new Text("OtherGuildForm");
            // Both dialogs are looked up by their registered name, so renaming either form's name
            // text breaks this lookup silently and the forms stay up.
            OtherGuildForm other = (OtherGuildForm) state.rootScreen.findChild(formName, true);
            if (other != null) {
                other.showDetail();
            }

            // The guild list is closed before the world screen is shown so the list does not
            // remain layered over it.
            GuildListForm list = (GuildListForm) state.rootScreen.findChild(new Text("GuildListForm"), true);
            if (list != null) {
                list.close();
            }

            // A fresh state object is passed on every call, carrying only the guild id.
            GuildWorldState worldState = new GuildWorldState();
            worldState.guildId = guildId;
            ((GuildWorldSubscreen) state.screens.setScene(38, 1, false)).setContent(worldState);
        } else {
            // No guild id — request the guild data.
            GameState state = GameState.getInstance();
            // The handler re-enters openGuildScreen once the reply arrives, so this branch
            // resolves to a screen asynchronously.
            GuildPacketHandler handler = new GuildPacketHandler();
            GuildRequests requests = state.session.guildRequests;
            requests.requestGuild(handler, true);
        }
    }
}

/*
 * Confirm-dialog listener that calls GuildPanel.joinGuild with the stored amount when actionId is
 * 12, and ignores every other action id.
 */
package app.guild.pet.screen;

import engine.Actor;
import app.ui.Listener;

public final class GuildActionCallback extends Listener {
    public GuildPanel panel = (GuildPanel) GuildActionCallback.placeholder;
    public int actionId;
    public int amount;

    @Override
    public void onComplete(Actor item) {
        switch (actionId) {
            default:
                break;

            case 12:
                panel.joinGuild(amount);
                break;
        }
    }
}

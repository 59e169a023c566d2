/*
 * When completed, calls the owner screen's requestFight with the stored level, but only if slotId
 * is 3; any other slotId does nothing.
 */
package app.ui.guild;

import engine.Actor;
import app.ui.Listener;

public final class GuildBattleCallback extends Listener {
    public GuildScreen owner = ((GuildScreen) defaultOwner);
    public int slotId;
    public int level;

    @Override
    public void onComplete(Actor item) {
        switch (this.slotId) {
            case 3:
                this.owner.requestFight(this.level);
                return;
            default:
                return;
        }
    }
}

/*
 * Listener that VillageMenu attaches to its confirmation dialogs. bind sets the owning menu and
 * the mode. Mode 0 is the paid ordinary NPC refresh and mode 1 the premium refresh, and any other
 * mode does nothing. Both modes refresh a stale manor first. Otherwise they compare the player's
 * gold with the cost, then either send the refresh with a VillageListener that relays out the
 * menu, or show a message.
 */
package app.village.menu2;

import engine.Actor;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.escort.command.EscortCommands;
import app.manor.net.ManorRequests;
import app.ui.Listener;

public final class VillageCallback extends Listener {
    public int mode;
    public VillageMenu owner = (VillageMenu) VillageCallback.NIL;

    /**
     * Call bind before the dialog can complete. Otherwise owner stays NIL and mode stays 0.
     */
    public final void bind(final VillageMenu menu, final int mode) {
        this.owner = menu;
        this.mode = mode;
    }

    @Override
    public final void onComplete(final Actor actor) {
        switch (this.mode) {
            case 0: {
                if (this.owner.game.isManorStale()) {
                    final ManorRequests manorRequests = this.owner.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    final int times = this.owner.game.escorts.refreshTimes;
                    // The ordinary refresh price depends on how many refreshes were already made,
                    // through refreshConfig.costFor.
                    final int cost = this.owner.game.escorts.refreshConfig.costFor(times);
                    // The gold is checked on the client before anything is sent. If it falls
                    // short, no request goes out.
                    if (this.owner.game.getGold() >= cost) {
                        final VillageListener handler = new VillageListener();
                        handler.owner = this.owner;

                        final EscortCommands escortCommands = this.owner.game.session.escortCommands;
                        // false asks for the ordinary refresh, and mode 1 passes true for the
                        // premium one.
                        EscortCommands.sendRefreshNpc(handler, false);
                    } else {
                        final MatchScreen screen = new MatchScreen();
                        screen.castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    }
                }
                break;
            }
            case 1: {
                if (this.owner.game.isManorStale()) {
                    final ManorRequests manorRequests = this.owner.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    // The premium price is the fixed highNpcPrice and does not depend on the
                    // refresh count.
                    final int cost = this.owner.game.escorts.refreshConfig.highNpcPrice;
                    if (this.owner.game.getGold() >= cost) {
                        final VillageListener handler = new VillageListener();
                        handler.owner = this.owner;

                        final EscortCommands escortCommands = this.owner.game.session.escortCommands;
                        EscortCommands.sendRefreshNpc(handler, true);
                    } else {
                        final MatchScreen screen = new MatchScreen();
                        screen.castSpell(NameResolver.nameOf(22050), 6, 1, null);
                    }
                }
                break;
            }
        }
    }
}

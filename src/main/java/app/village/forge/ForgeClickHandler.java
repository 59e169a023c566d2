package app.village.forge;

import app.config.NameResolver;
import app.dialog.MatchScreen;
import engine.Actor;
import app.mathutil.Text;
import app.ui.Listener;

/**
 * Click/dialog handler for the forge screen.
 *
 * Action IDs:
 *   1 = refresh the selected recipe
 *   2 = forge paying diamonds for missing materials
 */
public final class ForgeClickHandler extends Listener {
    /**
     * setTarget replaces this initial owner, and ForgeScreen always calls it before use.
     */
    public ForgeScreen owner = (ForgeScreen)pendingOwner;
    public int action;

    @Override
    public final void onComplete(Actor gs) {
        switch (action) {
            case 1: // refresh
                owner.refresh();
                break;
            case 2: // forge with diamonds
                // Stats index 0 is compared as the diamond balance, using the totalCost from the
                // most recent refresh. There is no fresh refresh between the dialog and this
                // check.
                if (owner.game.player.attributes.get(0) < owner.totalCost * owner.game.artifacts.stuffPrice) {
                    Text msg = NameResolver.nameOf(22050);
                    MatchScreen dlg = new MatchScreen();
                    dlg.castSpell(msg, 6, 1, null);
                } else {
                    ForgeCallback cb = new ForgeCallback();
                    cb.owner = owner;
                    owner.game.session.artifactRequests.sendForge(cb, 1,
                            owner.selected.forgeId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Register this handler to operate with the given owner and action.
     *
     * @param owner  the ForgeScreen
     * @param action the action code (1=refresh, 2=forge with diamonds)
     */
    public final void setTarget(ForgeScreen owner, int action) {
        this.owner = owner;
        this.action = action;
    }
}

/*
 * Handles replies to escort requests from VillageMenu and VillageCallback: code 6602, the start of
 * an escort, adds one to the task board's escort progress, every other code relays out the owning
 * menu, and errors are ignored.
 */
package app.village.menu2;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageListener extends BaseHandler {
    public VillageMenu owner = (VillageMenu) VillageListener.NIL;

    @Override
    public final void onResponse(final Response resp) {
        switch (resp.code) {
            case 6602: {
                final GameState app = GameState.getInstance();
                app.taskBoard.addProgress(app.taskBoard.escortKey, 1);
                break;
            }
            default:
                // Refresh replies come here, so the menu highlights the new NPC and updates its
                // labels.
                this.owner.layoutItems();
                break;
        }
    }

    @Override
    public final void onError(final int reason) {
    }
}

/*
 * Handles server responses for the magic-space requests and ignores errors. Code 7101 redraws the
 * panel's spell icons, and code 7103 (the clear-cooldown reply) places the pet remembered in
 * magicSpace.petData through screen.
 */
package game.village.magic;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageDialogListener extends BaseHandler {
    public MagicPanel panel = (MagicPanel) VillageDialogListener.EMPTY;
    public VillageScreen screen = (VillageScreen) VillageDialogListener.EMPTY;

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        GameState game;
        switch (response.code) {
            case 7101:
                this.panel.refreshSpellIcons();
                break;

            case 7103:
                game = GameState.getInstance();
                // petData is null when the cooldown dialog came from a walker tap, since
                // requestCellAction cleared it; then no pet is placed.
                if (game.magicSpace.petData != null) {
                    this.screen.placeCell(game.magicSpace.petData, game.magicSpace.spaceData);
                }
                break;

            default:
                break;
        }
    }
}

/*
 * Handles the server reply to the couple-info request sent when a pet is tapped. For reply code
 * 9805, it opens scene 45 with the tapped pet selected if a proposal exists. Otherwise it shows a
 * message dialog and clears the couple pets, which makes PetBattleScene rebuild its actors when
 * the pet count changes. Errors and other codes are ignored.
 */
package app.pet.battle;

import app.config.GameState;
import app.dialog.MatchScreen;
import game.chase.HouseScene;
import app.mathutil.Text;
import app.pet.data2.PetNames;
import app.session.BaseHandler;
import app.session.Response;

public final class PetMessageHandler
extends BaseHandler {
    /**
     * Set by PetBattleScene before the request is sent; it supplies the pet passed to the house
     * scene.
     */
    public PetSprite petSprite = (PetSprite)PetMessageHandler.placeholder;

    @Override
    public final void onError(int elapsed) {
    }

    @Override
    public final void onResponse(Response resp) {
        if (resp.code == 9805) {
            GameState game = GameState.getInstance();
            if (game.weddingManager.hasProposal()) {
                HouseScene scene = (HouseScene)game.screens.setScene(45, 1, false);
                scene.selectedPet = this.petSprite.petData;
            } else {
                Text header = PetNames.get(431886);
                MatchScreen dialog = new MatchScreen();
                dialog.castSpell(header, 6, 1, null);
                game.petManager.couplePets.clear();
            }
        }
    }
}

/*
 * Handles the reply to the claim request sent by ClaimScene.openClaimDialog. On code 1076 with a
 * non-negative status, it refreshes the HUD and clears the pet's status flags. It adds the pet to
 * the pool, removes it from the reserve list and asks the scene for mode 0. Error callbacks do
 * nothing.
 */
package app.petcare;

import app.config.GameState;
import app.model2.Pet;
import app.model2.PetPool;
import app.session.BaseHandler;
import app.session.Response;

public final class ClaimResultListener extends BaseHandler {

    /**
     * The sender must set scene before the reply arrives, because onResponse reads its location
     * and height.
     */
    public ClaimScene scene = (ClaimScene) placeholder;
    public GameState manor = (GameState) placeholder;

    public ClaimResultListener() {
        this.manor = GameState.getInstance();
    }

    @Override
    public void onError(int value) {
    }

    @Override
    public void onResponse(Response value) {
        switch (value.code) {
            case 1076:
                if (value.status >= 0) {
                    manor.hud.refresh();

                    PetPool pool = this.manor.petData.pets;
                    Pet pet = this.scene.location;
                    pet.statusFlags = 0;
                    pool.addPet(pet, true, false);
                    pool.removeReservePet(pet.petId);

                    this.scene.height = 0;
                }
                break;
            default:
                break;
        }
    }
}

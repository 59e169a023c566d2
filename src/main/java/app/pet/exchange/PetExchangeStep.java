/*
 * Listener that opens the exchange scene's selected tab when fired with state 0; any other state
 * does nothing.
 */
package app.pet.exchange;

import engine.Actor;
import app.ui.Listener;

public final class PetExchangeStep extends Listener {
    public int state;
    public PetExchangeScene scene = (PetExchangeScene) PetExchangeStep.EMPTY;

    @Override
    public void onComplete(Actor sender) {
        switch (state) {
            case 0:
                scene.openPetExchange();
                break;
        }
    }
}

/*
 * Dialog listener that calls back into the confirm screen once its dialog completes. Action 1
 * reruns the exchange checks, action 2 runs the exchange itself, and any other value does nothing.
 */
package app.pet.exchange;

import engine.Actor;
import app.ui.Listener;

public final class PetExchangeAction extends Listener {
    static final int STATE_CONFIRM = 1;
    static final int STATE_COMPLETE = 2;
    public int action;
    public PetExchangeConfirm scene = (PetExchangeConfirm) PetExchangeAction.EMPTY;

    /**
     * Must be called before the listener can fire, so that scene and action refer to the live
     * confirm screen.
     */
    public void init(PetExchangeConfirm scene, int action) {
        this.scene = scene;
        this.action = action;
    }

    @Override
    public void onComplete(Actor sender) {
        switch (action) {
            case STATE_CONFIRM:
                scene.tryExchange();
                break;
            case STATE_COMPLETE:
                scene.completeExchange();
                break;
        }
    }
}

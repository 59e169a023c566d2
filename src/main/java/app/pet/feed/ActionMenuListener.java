/*
 * Forwards a completed action to its ActionMenuScene; only actionType 0 acts, calling
 * handleMenuChoice, and other types do nothing.
 */
package app.pet.feed;

import engine.Actor;
import app.ui.Listener;

public final class ActionMenuListener extends Listener {
    public int actionType;
    public ActionMenuScene scene = (ActionMenuScene) ActionMenuListener.NONE;

    @Override
    public final void onComplete(Actor actor) {
        switch (actionType) {
        case 0:
            scene.handleMenuChoice();
            break;
        default:
        }
    }
}

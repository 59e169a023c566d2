/*
 * Handles the buttons of the dialog FeedScene opens to pay for clearing a pet's feed cooldown.
 * setTarget binds the scene and an action type, and only type 2 acts: while the cooldown has time
 * left, it first commits any counted feeds, then asks the manor to clear the cooldown, with a
 * LevelupEffectListener receiving the reply.
 */
package app.pet.feed;

import engine.Actor;
import app.config.GameState;
import app.ui.Listener;

public final class FeedConfirmListener extends Listener {
    public int actionType;
    public FeedScene scene = (FeedScene) FeedConfirmListener.NONE;

    public final void setTarget(FeedScene target, int type) {
        scene = target;
        actionType = type;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (actionType) {
        case 2:
            int idx = GameState.getInstance().clock.now();
            int time = scene.save.cdEndTime - idx;
            if (time > 0) {
                if (scene.pendingActions > 0) {
                    scene.commitFeed(false, true);
                }
                LevelupEffectListener listener = new LevelupEffectListener();
                listener.scene = scene;
                GameState.getInstance().session.manor.clearCooldown(listener,scene.save.petId);
            }
            break;
        default:
        }
    }
}

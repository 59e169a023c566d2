/*
 * Listener that, on completion, asks its owning SceneTwoTask to change state: step 0 requests
 * state 2 and step 1 requests state 0, by setting height.
 */
package app.scene.two;

import engine.Actor;
import app.ui.Listener;

public final class SceneTwoCallback extends Listener {
    public SceneTwoTask owner = (SceneTwoTask) unset;
    public int step;

    public void init(SceneTwoTask owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void onComplete(Actor actor) {
        switch (step) {
            case 0: owner.height = 2; break;
            case 1: owner.height = 0; break;
        }
    }
}

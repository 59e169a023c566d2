/*
 * Passes a finished error dialog on to the owning VelnoLixTask. bind fixes the step at 5, so
 * onComplete calls owner.secondary, if it is set, and the task takes its failure path.
 */
package app.velnolix;

import engine.Actor;
import app.config.GameState;
import app.ui.Listener;

public final class VelnoLixDoneCallback extends Listener {
    public int step;
    public VelnoLixTask owner = (VelnoLixTask) pn;
    public GameState app = (GameState) pn;

    public final void bind(VelnoLixTask owner) {
        this.owner = owner;
        this.step = 5;
        this.app = GameState.getInstance();
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (this.step) {
            case 5:
                if (this.owner.secondary != null) {
                    this.owner.secondary.onComplete(null);
                }
                break;
        }
    }
}

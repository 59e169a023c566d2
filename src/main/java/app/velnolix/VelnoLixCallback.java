/*
 * Maps a platform task outcome to VelnoLixScene's next step: step 0 sets height 2, handing the
 * account on and changing scene; step 1 sets height 0, back to waiting.
 */
package app.velnolix;

import engine.Actor;
import app.ui.Listener;

public final class VelnoLixCallback extends Listener {
    public int step;
    public VelnoLixScene owner = (VelnoLixScene) pn;

    public final void bind(VelnoLixScene owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (this.step) {
            case 0:
                this.owner.height = 2;
                break;
            case 1:
                this.owner.height = 0;
                break;
        }
    }
}

/*
 * Listener that a relogin sequence fires on a platform result. After bind, onComplete sets the
 * owning ReloginScene's next phase: type 0 sets it to 2 and type 1 sets it to 0.
 */
package m.ar.b.relogin;

import engine.Actor;

import app.ui.Listener;

public final class ReloginCallback extends Listener {

    public ReloginScene owner;
    public int type;

    public ReloginCallback() {
        this.owner = (ReloginScene) placeholder;
    }

    public final void bind(ReloginScene owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void onComplete(Actor data) {
        switch (this.type) {
            case 0:
                this.owner.nextPhase = 2;
                break;
            case 1:
                this.owner.nextPhase = 0;
                break;
            default:
                break;
        }
    }

}

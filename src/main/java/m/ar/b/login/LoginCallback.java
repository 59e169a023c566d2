/*
 * Listener that a login sequence fires when the platform reports a result. After bind, onComplete
 * sets the owning LoginScene's next phase: type 0 asks for phase 2 and type 1 asks for phase 0.
 */
package m.ar.b.login;

import engine.Actor;

import app.ui.Listener;

public final class LoginCallback extends Listener {

    public LoginScene owner;
    public int type;

    public LoginCallback() {
        this.owner = (LoginScene) placeholder;
    }

    public final void bind(LoginScene owner, int type) {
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

/*
 * Receives the reply to the arena join request; response code 10300 tells the owning ArenaScene to
 * switch to its result state on its next runTasks.
 */
package app.pet.arena;

import app.session.BaseHandler;
import app.session.Response;

public final class ArenaListener extends BaseHandler {
    public ArenaScene scene;

    public ArenaListener() {
        this.scene = (ArenaScene)ArenaListener.placeholder;
    }

    @Override
    public final void onResponse(Response response) {
        switch(response.code) {
            case 10300:
                this.scene.pendingState = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onError(int id) {
    }
}

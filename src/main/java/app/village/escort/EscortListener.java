/*
 * Passes an escort reply on to its EscortScene: code 6609 writes the money and reputation held in
 * shared escort state into the scene's message, and other codes and errors are ignored.
 */
package app.village.escort;

import app.session.BaseHandler;
import app.session.Response;

public final class EscortListener extends BaseHandler {
    public EscortScene escort = (EscortScene) EscortListener.NIL;

    @Override
    public final void onResponse(final Response resp) {
        switch (resp.code) {
            case 6609:
                // The values come from the shared escort state, not from the response object.
                this.escort.setPosition(
                        this.escort.game.escorts.escortState.money,
                        this.escort.game.escorts.escortState.reputation);
                return;
        }
    }

    @Override
    public final void onError(final int reason) {
    }
}

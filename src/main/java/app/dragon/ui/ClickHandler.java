/*
 * Routes server responses to the active CyteRexForm: code 11207 makes it refresh its vein view,
 * and other codes and errors do nothing.
 */
package app.dragon.ui;

import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;

public final class ClickHandler extends BaseHandler {
    public CyteRexForm screen = (CyteRexForm) activeForm;

    @Override
    public final void onError(int index) {
    }

    @Override
    public final void onResponse(Response event) {
        GameState.getInstance();
        switch (event.code) {
            case 11207:
                this.screen.updateVein();
                break;
        }
    }
}

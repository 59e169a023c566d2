/*
 * Handles the reply to ProfileScene's name-update request, command 567. A positive status shows
 * the response message and sends the scene back to editing state 0. Any other status requests
 * state 2, which stores the name and closes the scene, and refreshes the guide. Errors are
 * ignored.
 */
package app.ui.profile;

import app.dialog.MatchScreen;
import app.session.BaseHandler;
import app.session.Response;

public final class ProfileInfoHandler extends app.session.BaseHandler {
    public ProfileScene screen;

    public ProfileInfoHandler() {
        super();
    }

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        int command = response.code;
        switch(command) {
            case 567: {
                if(response.status > 0) {
                    new MatchScreen().castSpell(response.message, 6, 1, null);
                    this.screen.height = 0;
                }
                else {
                    this.screen.height = 2;
                    this.screen.game.guide.refreshType215();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}

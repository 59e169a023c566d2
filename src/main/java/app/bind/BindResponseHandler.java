/*
 * Handles the reply to the SCode change submitted from BindPhoneScreen. It acts only on response
 * code 9900, and onError does nothing.
 */
package app.bind;

import app.config.AppState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.settings.TextLookup;

public final class BindResponseHandler extends BaseHandler {
    /**
     * Must be set to the submitting screen before the request is sent; the placeholder cast only
     * gives the field a starting value.
     */
    public BindPhoneScreen screen = (BindPhoneScreen)BaseHandler.placeholder;

    @Override
    public final void onError(int code) { }
    
    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
        case 9900:
            // Status 0 means success: the role is updated with the entered code, both account
            // flags are set, a message is shown and the screen closes.
            if (response.status == 0) {

                BindPhoneScreen ctx = screen;
                AppState state = AppState.getInstance();

                state.netClient.updateRole(ctx.codeInput.image, true);
                ctx.host.accountFlags.active = true;
                ctx.host.accountFlags.linked = true;

                Text text = TextLookup.lookupText(470992);
                new MatchScreen().castSpell(text, 6, 1, null);
                this.screen.showMenu();
            } else {
                // On failure the server's message is shown and the server and code fields are
                // reset to the host's empty text.
                new MatchScreen().castSpell(response.message, 6, 1, null);
                this.screen.serverInput.image = this.screen.host.emptyText;
                this.screen.codeInput.image = this.screen.host.emptyText;
            }
            break;
        }
    }
}

/*
 * Handles the reply to the account form's submit request, acting only on response code 9900.
 */
package app.account.form;

import app.config.AppState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.settings.TextLookup;

/** Handles account creation/edit result from server. */
public final class FormResultListener extends BaseHandler {
    public AccountFormScreen screen;

    public FormResultListener() {
        this.screen = (AccountFormScreen) placeholder;
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 9900:
                // A non-zero status shows the server's message and clears the name and password
                // fields, leaving the screen open. A zero status updates the role with the name
                // and the remembered flag, then marks the session code state active and verified.
                // It then shows message 471000 and fades the screen out.
                if (response.status != 0) {
                    new MatchScreen().castSpell(response.message, 6, 1, null);
                    this.screen.nameField.image = this.screen.game.emptyText;
                    this.screen.passwordField.image = this.screen.game.emptyText;
                    break;
                }
                AppState.getInstance().netClient.updateRole(
                        this.screen.nameField.image,
                        this.screen.game.sCodeState.remembered);
                this.screen.game.sCodeState.active = true;
                this.screen.game.sCodeState.verified = true;
                Text successMsg = TextLookup.lookupText(471000);
                new MatchScreen().castSpell(successMsg, 6, 1, null);
                this.screen.showLoginDialog();
                break;
        }
    }

    @Override
    public void onError(int err) {
    }
}

/*
 * Turns replies to LoginScene's requests into the scene's next step or into an error dialog.
 * onResponse branches on response.code and then on the sign of response.status. Success writes a
 * step number into owner.height, which LoginScene.runTasks enters on its next call. Failure shows
 * a GameDialog whose LoginCallback leaves the screen or retries. onError treats error events 14
 * and 15 the same way, and only the dialog text differs.
 */
package app.login2;

import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.text.StringTable;

public final class LoginResponseHandler extends BaseHandler {
    public GameState app = (GameState) pn;
    public LoginScene owner = (LoginScene) pn;

    public LoginResponseHandler() {
        this.app = GameState.getInstance();
    }

    @Override
    public final void onError(int eventId) {
        switch (eventId) {
            case 15: {
                LoginCallback cb = new LoginCallback();
                cb.bind(this.owner, 1);
                Text title = StringTable.lookup(259591);
                Text body = StringTable.lookup(259568);
                new GameDialog().showWithListener(title, body, 0, cb);
                return;
            }
            case 14: {
                LoginCallback cb = new LoginCallback();
                cb.bind(this.owner, 0);
                Text title = StringTable.lookup(259589);
                Text body = StringTable.lookup(259571);
                new GameDialog().showWithListener(title, body, 0, cb);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onResponse(Response response) {
        // Codes 14 and 15 are the same numbers LoginScene sets as request.version on its
        // sync-login and base-info requests; 12 shares the sync-login branch.
        switch (response.code) {
            case 12:
            case 14: {
                // A positive status shows the server's message with a step-4 callback, which opens
                // a BattleScene and then retries the sync login.
                if (response.status > 0) {
                    LoginCallback cb = new LoginCallback();
                    cb.bind(this.owner, 4);
                    Text _title = StringTable.lookup(259589);
                    Text _message = response.message;
                    new GameDialog().showWithListener(_title, _message, 0, cb);
                    return;
                }
                if (response.status == 0) {
                    // Step 3 builds a GameView first when the item store is empty and a dialog is
                    // pending; otherwise step 2 sends the base-info request directly.
                    if (AppState.getInstance().dataStore.items.size() == 0 && this.app.pendingDialog != null) {
                        this.owner.height = 3;
                        return;
                    }
                    this.owner.height = 2;
                    return;
                }
                LoginCallback cb = new LoginCallback();
                cb.bind(this.owner, 0);
                Text title = StringTable.lookup(259589);
                Text body = response.message;
                new GameDialog().showWithListener(title, body, 0, cb);
                return;
            }
            case 15: {
                // Status 0 and above move on to step 6, which loads the filter word lists.
                if (response.status >= 0) {
                    this.owner.height = 6;
                    return;
                }
                LoginCallback cb = new LoginCallback();
                cb.bind(this.owner, 0);
                Text title = StringTable.lookup(259591);
                Text body = response.message;
                new GameDialog().showWithListener(title, body, 0, cb);
                return;
            }
            default:
                return;
        }
    }
}

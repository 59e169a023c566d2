/*
 * Handles the reply to VelnoLixTask's getbpuser request and its error event. A refused reply or
 * error 20 shows a dialog whose VelnoLixDoneCallback reports failure to the task. A status-0 reply
 * copies the account fields from the response JSON into AppState's gameData. It then sets the
 * task's lastCode to 2, so the task's next onExit call reports success. A negative status is
 * ignored.
 */
package app.velnolix;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.text.StringTable;

public final class VelnoLixResponseHandler extends BaseHandler {
    public GameState app = (GameState) pn;
    public VelnoLixTask owner = (VelnoLixTask) pn;

    public VelnoLixResponseHandler() {
        this.app = GameState.getInstance();
    }

    @Override
    public final void onError(int eventId) {
        switch (eventId) {
            case 20: {
                VelnoLixDoneCallback cb = new VelnoLixDoneCallback();
                cb.bind(this.owner);
                Text title = NameResolver.nameOf(22115);
                Text body = StringTable.lookup(259565);
                new GameDialog().showWithListener(title, body, 6, cb);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            // Code 26 is the same number VelnoLixTask sets as request.version on the getbpuser
            // request.
            case 26:
                if (response.status > 0) {
                    // accountId is cleared before the dialog opens, so it is already null when the
                    // failure listener runs.
                    AppState.getInstance().gameData.accountId = null;
                    VelnoLixDoneCallback cb = new VelnoLixDoneCallback();
                    cb.bind(this.owner);
                    Text title = NameResolver.nameOf(22098);
                    new GameDialog().showWithListener(title, response.message, 6, cb);
                    return;
                }
                if (response.status == 0) {
                    // The status-0 response is cast to OwnerHolder to reach the JSON object in its
                    // owner field.
                    OwnerHolder getbpAuthResponse = (OwnerHolder) response;
                    AppState config = AppState.getInstance();
                    // One key object is reused for every lookup by overwriting its value, and each
                    // field is copied only when present, so a missing key keeps gameData's earlier
                    // value.
                    Text name = new Text("bpaccount");
                    if (getbpAuthResponse.owner.has(name)) {
                        config.gameData.bpAccount = getbpAuthResponse.owner.getText(name);
                    }
                    name.value = "360";
                    if (getbpAuthResponse.owner.has(name)) {
                        // Token, expiry, scope, name, id and notify URI are read from the nested
                        // "360" object; if that object is absent, only bpAccount can change.
                        JsonObject velnoLix360 = getbpAuthResponse.owner.getObject(name);
                        name.value = "expires_in";
                        if (velnoLix360.has(name)) {
                            config.gameData.expiresIn = velnoLix360.getInt(name);
                        }
                        name.value = "access_token";
                        if (velnoLix360.has(name)) {
                            config.gameData.accessToken = velnoLix360.getText(name);
                        }
                        name.value = "scope";
                        if (velnoLix360.has(name)) {
                            config.gameData.scope = velnoLix360.getInt(name);
                        }
                        name.value = "refresh_token";
                        if (velnoLix360.has(name)) {
                            config.gameData.refreshToken = velnoLix360.getText(name);
                        }
                        name.value = "name";
                        if (velnoLix360.has(name)) {
                            config.gameData.name = velnoLix360.getText(name);
                        }
                        name.value = "id";
                        if (velnoLix360.has(name)) {
                            config.gameData.accountId = velnoLix360.getText(name);
                        }
                        name.value = "notifyuri";
                        if (velnoLix360.has(name)) {
                            config.gameData.notifyUri = velnoLix360.getText(name);
                        }
                    }
                    // lastCode 2 is picked up by the task's next onExit, which calls its primary
                    // listener.
                    this.owner.lastCode = 2;
                    return;
                } else {
                    return;
                }
        }
    }
}

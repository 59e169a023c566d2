/*
 * Runs the platform login as a step machine driven by repeated onExit calls: lastCode holds the
 * step to enter, or -1, and lastArg holds the step in progress. Step 1 calls platform.login and
 * then polls GameState.pendingId. Step 3 asks the server for the account. Steps 0 and 2 report
 * failure or success to the listeners given to setCallbacks.
 */
package app.velnolix;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.net.ApiRequest;
import app.scene3.Scene;
import app.session.GameSession;
import app.session.signing.RequestSigner;
import app.ui.Listener;

public final class VelnoLixTask extends Scene {
    /**
     * When set, a platform account goes through step 3's getbpuser request instead of counting as
     * success at once.
     */
    public boolean skipBind;

    public VelnoLixTask() {
        this.state = GameState.getInstance();
    }

    @Override
    public final void setCallbacks(Listener onSuccess, Listener onFailure) {
        this.primary = onSuccess;
        this.secondary = onFailure;
    }

    @Override
    public final boolean update() {
        // Reports through MathUtil.equal whether lastArg holds the success step 2; runTasks does
        // the same for the failure step 0.
        return MathUtil.equal(this.lastArg, 2);
    }

    @Override
    public final boolean runTasks() {
        return MathUtil.equal(this.lastArg, 0);
    }

    @Override
    public final void hasPendingTasks() {
        // Queues step 1, the platform login, for the next onExit call.
        this.lastCode = 1;
    }

    @Override
    public final void onExit() {
        // Each queued step's entry action runs once, because lastCode is reset to -1 first; a step
        // queued later, as the response handler does, is entered on a following call.
        if (this.lastCode != -1) {
            this.lastArg = this.lastCode;
            this.lastCode = -1;
            switch (this.lastArg) {
                case 0:
                    if (this.secondary != null) {
                        this.secondary.onComplete(null);
                    }
                    break;
                case 1:
                    this.state.platform.login();
                    break;
                case 2:
                    if (this.primary != null) {
                        this.primary.onComplete(null);
                    }
                    break;
                case 3: {
                    VelnoLixResponseHandler handler = new VelnoLixResponseHandler();
                    handler.owner = this;
                    RequestSigner signer = this.state.session.signer;
                    GameState state = GameState.getInstance();
                    ApiRequest request = new ApiRequest();
                    request.body = state.session.actionUrl;
                    // VelnoLixResponseHandler matches the reply on code 26; the request carries
                    // the same bp and bpaccount values as LoginScene's sync login.
                    request.version = 26;
                    request.config = handler;
                    Text userKey = new Text();
                    userKey.value = "user";
                    Text baseKey = new Text();
                    baseKey.value = "base";
                    request.setParams(userKey, baseKey, Text.valueOf(signer.random.nextInt(0, 65535)));
                    request.params = new JsonObject();
                    Text opKey = new Text();
                    opKey.value = "op";
                    request.params.put(opKey, new Text("getbpuser"));
                    Text bpKey = new Text();
                    bpKey.value = "bp";
                    request.params.put(bpKey, GameSession.getChannelTag());
                    Text bpAccountKey = new Text();
                    bpAccountKey.value = "bpaccount";
                    request.params.put(bpAccountKey, GameSession.getPlatformPath());
                    state.session.signRequest(request);
                    state.session.connection.send(request);
                    break;
                }
            }
        }
        switch (this.lastArg) {
            case 1:
                switch (this.state.pendingId) {
                    // pendingId 70 carries the platform account in pendingText, and skipBind then
                    // picks the next step: false gives lastCode 2 (success), true gives 3 (server
                    // request).
                    case 70:
                        AppState config = AppState.getInstance();
                        Text account = this.state.pendingText;
                        config.gameData.bpAccount = account;
                        if (!skipBind) {
                            this.lastCode = 2;
                            break;
                        } else {
                            this.lastCode = 3;
                            break;
                        }
                    case 71:
                        // pendingId 71 queues the failure step.
                        this.lastCode = 0;
                        break;
                }
                // pendingId and pendingText are cleared on every poll in step 1, whatever value
                // pendingId had.
                this.state.pendingId = -1;
                this.state.pendingText = null;
                break;
        }
    }
}

/*
 * Handles replies to request code 13, which LoginStateMachine sends with this handler attached. A
 * successful reply fills player and settings data from the returned JSON. A failed reply, or an
 * error with code 13, shows a dialog and sends the parent state machine to step 0. Each handled
 * path ends by calling sendNextPending on the session.
 */
package m.ar.b.login2;

import app.config.AppState;
import app.config.GameState;

import app.dialog.MatchScreen;

import app.holder.OwnerHolder;

import app.mathutil.Text;

import app.session.BaseHandler;
import app.session.Response;

import platform.sdk.PlatformBase;

import app.json.JsonObject;

/**
 * 登录结果处理器（继承 BaseHandler），
 * 处理服务器 13 号命令响应。
 */
public final class LoginResultHandler extends BaseHandler {
    public GameState context;
    public LoginStateMachine parent;

    public LoginResultHandler() {
        this.context = GameState.getInstance();
    }

    @Override
    public void onError(int err) {
        switch (err) {
            case 13:
                Text text = new Text("网络异常，登录失败，请重试。");
                MatchScreen errorDialog = new MatchScreen();
                errorDialog.castSpell(text, 6, 1, null);
                if (this.parent != null) {
                    // lastArg 0 puts the parent in step 0 on its next onExit; no listener is
                    // called on this path.
                    this.parent.lastArg = 0;
                }
                this.context.session.sendNextPending();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 13:
                // The cast assumes every code-13 response is an OwnerHolder; any other type throws
                // ClassCastException.
                OwnerHolder result = (OwnerHolder) response;
                // A status of 0 or more counts as success. One Text key is reused for each lookup,
                // and nation_ver is read only when present.
                if (response.status >= 0) {
                    AppState gs = AppState.getInstance();
                    Text k = new Text();
                    k.value = "auth";
                    gs.tempName = result.owner.getText(k);
                    k.value = "userInfo";
                    JsonObject userInfo = result.owner.getObject(k);
                    this.context.player.loadFrom(userInfo, false);
                    k.value = "nation_ver";
                    if (result.owner.has(k)) {
                        this.context.settings.nationVerValue = result.owner.getText(k);
                    }
                    k.value = "uid";
                    this.context.player.userId = result.owner.getInt(k);

                    new Text("suc").append(",").append(this.context.player.userId);
                    PlatformBase.release();
                } else {
                    Text k = new Text("message");
                    Text message = result.owner.getText(k);
                    MatchScreen errorDialog = new MatchScreen();
                    errorDialog.castSpell(message, 6, 1, null);
                    PlatformBase.release();
                    // Unlike the error path, this also runs the secondary listener. For a
                    // LoginStep bound to step 1, that queues LoginFlow state 0.
                    if (this.parent != null) {
                        this.parent.lastArg = 0;
                        if (this.parent.secondary != null) {
                            this.parent.secondary.onComplete(null);
                        }
                    }
                }
                this.context.session.sendNextPending();
                break;
            default:
                break;
        }
    }
}

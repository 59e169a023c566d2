/*
 * Handles the results of the login (code 13) and registration (code 16) requests that LoginScene
 * sends, writing them into the scene, the player and the settings. Each handled error or response
 * sets the scene's nextMode, and the scene's next runTasks frame acts on it: 0 returns the form to
 * idle, 1 starts a login and 3 starts the exit transition. Each handled branch ends with
 * game.session.sendNextPending(), which lets the session go on to its next queued request. Codes
 * other than 13 and 16 fall through without that call.
 */
package app.account.login;

import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class LoginResponder extends BaseHandler {
    public GameState game;
    public LoginScene scene;

    /**
     * scene is left null here. Whoever creates the responder must assign it before the request
     * completes, because every handled branch writes to it.
     */
    public LoginResponder() {
        this.game = (GameState) null;
        this.scene = (LoginScene) null;
        this.game = GameState.getInstance();
    }

    /**
     * Type 13 is a failed login and 16 a failed registration. Both show a fixed toast and put the
     * form back in mode 0 so the user can try again.
     */
    @Override
    public void onError(int type) {
        switch (type) {
            case 13: {
                Text message = new Text("网络异常，登录失败，请重试。");
                MatchScreen toast = new MatchScreen();
                toast.castSpell(message, 6, 1, null);
                scene.nextMode = 0;
                game.session.sendNextPending();
                break;
            }
            case 16: {
                Text message = new Text("网络异常，注册失败，请重试。");
                MatchScreen toast = new MatchScreen();
                toast.castSpell(message, 6, 1, null);
                scene.nextMode = 0;
                game.session.sendNextPending();
                break;
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 13: {
                // The cast assumes the session delivers an OwnerHolder for code 13. A status of 0
                // or more counts as success.
                scene.response = (OwnerHolder) response;

                if (scene.response.status >= 0) {
                    // One Text key is reused by rewriting its value, so each read has to finish
                    // before the next key name is set.
                    Text key = new Text();
                    key.value = "auth";
                    AppState.getInstance().tempName = scene.response.owner.getText(key);
                    key.value = "userInfo";
                    JsonObject userInfo = scene.response.owner.getObject(key);
                    game.player.loadFrom(userInfo, false);
                    // nation_ver is optional. When it is absent, the saved value stays as it was.
                    key.value = "nation_ver";

                    if (scene.response.owner.has(key)) {
                        game.settings.nationVerValue = scene.response.owner.getText(key);
                    }

                    key.value = "uid";
                    game.player.userId = scene.response.owner.getInt(key);

                    // Saves the credentials this login used, so the next scene's constructor reads
                    // them back into its login fields.
                    game.settings.lastUidValue = scene.username;
                    game.settings.lastPsdValue = scene.storedPassword;
                    game.settings.save();
                    scene.nextMode = 3;
                } else {
                    // On failure the toast text comes from the owner's "message" entry, while the
                    // registration branch uses response.message.
                    Text key = new Text("message");
                    Text message = scene.response.owner.getText(key);
                    MatchScreen toast = new MatchScreen();
                    toast.castSpell(message, 6, 1, null);
                    scene.nextMode = 0;
                }

                game.session.sendNextPending();
                break;
            }

            case 16: {
                scene.response = (OwnerHolder) response;

                if (scene.response.status >= 0) {
                    // Copying account and password into username and storedPassword before setting
                    // nextMode to 1 makes the login that runTasks starts use the credentials just
                    // registered.
                    scene.username = scene.account;
                    scene.storedPassword = scene.password;
                    game.settings.lastUidValue = scene.account;
                    game.settings.lastPsdValue = scene.password;
                    // gender here is above 0, since mode 7 refuses to send the request while
                    // gender is 0 or less.
                    game.player.sex = (byte) scene.gender;
                    game.player.nation = scene.region;
                    game.settings.save();
                    scene.nextMode = 1;
                } else {
                    Text message = scene.response.message;
                    MatchScreen toast = new MatchScreen();
                    toast.castSpell(message, 6, 1, null);
                    scene.nextMode = 0;
                }

                game.session.sendNextPending();
                break;
            }
        }
    }
}

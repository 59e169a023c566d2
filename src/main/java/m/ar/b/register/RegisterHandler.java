/*
 * Receives server replies for a scene's login request (code 13) and registration request (code 16)
 * and turns each into a phase change on that scene. A successful login copies player data from the
 * reply, saves the credentials and moves to phase 3. A successful registration makes the new
 * nickname and password the login credentials and moves to phase 1, which sends a login. A handled
 * error or a failed reply shows a message dialog and returns to phase 0. Each handled path then
 * asks the session to send its next pending request.
 */
package m.ar.b.register;

import app.config.AppState;
import app.config.GameState;

import app.dialog.MatchScreen;

import app.mathutil.Text;
import app.json.JsonObject;

import app.text.StringTable;

import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class RegisterHandler extends BaseHandler {

    public GameState game = (GameState) placeholder;
    public RegisterScene scene = (RegisterScene) placeholder;

    /**
     * The caller must set scene before any reply arrives, because every handled path writes to it.
     */
    public RegisterHandler() {
        this.game = GameState.getInstance();
    }

    @Override
    public final void onError(int t) {
        switch (t) {
            case 13:
            {
                Text message = StringTable.lookup(259565);
                MatchScreen dialog = new MatchScreen();
                dialog.castSpell(message, 6, 1, null);
                this.scene.nextPhase = 0; 
                this.game.session.sendNextPending();
                break;
            }
            case 16: {
                Text message = StringTable.lookup(259570);
                MatchScreen dialog = new MatchScreen();
                dialog.castSpell(message, 6, 1, null);
                this.scene.nextPhase = 0; 
                this.game.session.sendNextPending();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onResponse(Response r) {
        // 13: login reply, 16: registration reply
        switch (r.code) {
            case 13:
                scene.reply = (OwnerHolder) r;
                if (this.scene.reply.status >= 0) {
                    // One key object is reused for each field. Each lookup finishes before the
                    // key's value changes, so reordering these lines would read the wrong field.
                    Text key = new Text();
                    key.value = "auth";
                    AppState av = AppState.getInstance();
                    av.tempName = this.scene.reply.owner.getText(key);
                    key.value = "userInfo";
                    JsonObject map = this.scene.reply.owner.getObject(key);
                    this.game.player.loadFrom(map, false);
                    key.value = "nation_ver";
                    // nation_ver is optional, so the stored value is kept when the reply lacks it.
                    if (this.scene.reply.owner.has(key)) {
                        this.game.settings.nationVerValue = this.scene.reply.owner.getText(key);
                    }
                    key.value = "uid";
                    this.game.player.userId = this.scene.reply.owner.getInt(key);

                    // The credentials that just succeeded are saved, and the RegisterScene
                    // constructor reads them back to prefill its fields.
                    this.game.settings.lastUidValue = this.scene.account;
                    this.game.settings.lastPsdValue = this.scene.password;
                    this.game.settings.save();

                    this.scene.nextPhase = 3; 
                } else {
                    Text message = new Text("message");
                    message = this.scene.reply.owner.getText(message);
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(message, 6, 1, null);
                    this.scene.nextPhase = 0; 
                }
                this.game.session.sendNextPending();
                break;
            case 16:
                scene.reply = (OwnerHolder) r;
                if (this.scene.reply.status >= 0) {
                    // The new account replaces the login fields, so phase 1 logs in with it
                    // straight away. The player's sex is taken from the scene's mode and the
                    // nation from its channel.
                    this.scene.account = this.scene.nickname;
                    this.scene.password = this.scene.repeatPassword;
                    this.game.settings.lastUidValue = this.scene.nickname;
                    this.game.settings.lastPsdValue = this.scene.repeatPassword;
                    this.game.player.sex = (byte) this.scene.mode;
                    this.game.player.nation = this.scene.channel;
                    this.game.settings.save();
                    this.scene.nextPhase = 1; 
                } else {
                    Text message = this.scene.reply.message;
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(message, 6, 1, null);
                    this.scene.nextPhase = 0; 
                }
                this.game.session.sendNextPending();
                break;
            default:
                break;
        }
    }

}

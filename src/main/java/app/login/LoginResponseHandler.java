/*
 * Handles the results of the login request (code 13) and the registration request (code 16) sent
 * by LoginScene, and reports back only through the scene's height field, which the scene's
 * runTasks takes as its next state. A successful login stores the returned profile data and the
 * typed credentials, then moves the scene to state 3. A successful registration stores the new
 * credentials and moves the scene to state 1, which makes it log in with them. A failure shows a
 * message and returns the scene to state 0, and every handled code then asks the session to send
 * its next pending request.
 */
package app.login;

import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.text.StringTable;

public final class LoginResponseHandler extends BaseHandler {

   public GameState game;
   public LoginScene scene;

   public LoginResponseHandler() {
      this.game = null;
      // scene is left null here, so whoever creates the handler must assign it before sending a
      // request, because every handled code writes to it.
      this.scene = null;
      this.game = GameState.getInstance();
   }

   @Override
   public final void onError(int status) {
      Text message;
      // Only codes 13 and 16 are handled; any other status returns without resetting the scene or
      // calling sendNextPending.
      switch(status) {
         case 13:
            message = StringTable.lookup(259565);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            // State 0 lets the scene take clicks again so the user can retry.
            this.scene.height = 0;
            this.game.session.sendNextPending();
            break;
         case 16:
            message = StringTable.lookup(259570);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            this.scene.height = 0;
            this.game.session.sendNextPending();
      }
   }

   @Override
   public final void onResponse(Response response) {
      AppState locals;
      Text tempString;
      switch(response.code) {
         case 13:
            this.scene.response = (OwnerHolder)response;
            // A negative status is treated as a refused login; zero or above counts as success.
            if(this.scene.response.status >= 0) {
               tempString = new Text();
               tempString.value = ("auth");
               locals = AppState.getInstance();
               // The single tempString object is reused as the key for each read, so its value
               // must be set just before each lookup.
               locals.tempName = this.scene.response.owner.getText(tempString);
               tempString.value = ("userInfo");
               JsonObject petInfo = this.scene.response.owner.getObject(tempString);
               this.game.player.loadFrom(petInfo, false);
               tempString.value = ("nation_ver");
               // nation_ver is optional; when it is absent, the previous settings value is kept.
               if(this.scene.response.owner.has(tempString)) {
                  this.game.settings.nationVerValue = this.scene.response.owner.getText(tempString);
               }

               tempString.value = ("uid");
               this.game.player.userId = this.scene.response.owner.getInt(tempString);
               // The credentials the user typed reach settings only after a successful login.
               this.game.settings.lastUidValue = this.scene.savedAccount;
               this.game.settings.lastPsdValue = this.scene.savedPassword;
               this.game.settings.save();
               // State 3 makes the scene run its panel's completion callback on the next runTasks.
               this.scene.height = 3;
            } else {
               tempString = new Text("message");
               // A login failure takes its text from the body's message key, while a registration
               // failure below uses the response's message field instead.
               tempString = this.scene.response.owner.getText(tempString);
               (new MatchScreen()).castSpell(tempString, 6, 1, null);
               this.scene.height = 0;
            }

            this.game.session.sendNextPending();
            break;
         case 16:
            this.scene.response = (OwnerHolder)response;
            if(this.scene.response.status >= 0) {
               this.scene.savedAccount = this.scene.newAccount;
               this.scene.savedPassword = this.scene.newPassword;
               this.game.settings.lastUidValue = this.scene.newAccount;
               this.game.settings.lastPsdValue = this.scene.newPassword;
               this.game.player.sex = (byte)this.scene.gender;
               this.game.player.nation = this.scene.nation;
               this.game.settings.save();
               // State 1 makes the scene send a login request, which now uses the account just
               // created because savedAccount and savedPassword were replaced above.
               this.scene.height = 1;
            } else {
               Text board = this.scene.response.message;
               (new MatchScreen()).castSpell(board, 6, 1, null);
               this.scene.height = 0;
            }

            this.game.session.sendNextPending();
      }
   }
}

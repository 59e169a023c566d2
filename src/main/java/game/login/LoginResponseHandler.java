/*
 * Turns server replies to the login screen's requests into state changes on that screen.
 * LoginScreen creates one handler per request and sets screen before sending it. onResponse or
 * onError then writes screen.height, which LoginScreen.runTasks takes up as the next state. On
 * success it also copies the auth token into AppState and saves the submitted ids to the GameState
 * settings.
 */
package game.login;

import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.dialog.MatchScreen;
import app.dialog.GameDialog;
import app.text.StringTable;

import app.mathutil.Text;

import app.config.GameState;
import app.config.AppState;

// Handles responses to LoginScreen's requests
public final class LoginResponseHandler extends BaseHandler {

    // Shared game state
    public GameState session;

    // Reference to the LoginScreen for callbacks
    public LoginScreen screen;

    /**
     * Fetches the shared GameState once, so settings, player and the session queue are reachable
     * from every callback.
     */
    public LoginResponseHandler() {
        this.session = GameState.getInstance();
    }


    /**
     * screen must be assigned before this runs, because both handled codes write screen.height.
     * Any other code changes nothing.
     */
    @Override
    public final void onError(int code) {
        switch(code) {
            case 17:
                 // Page login failed: show the error message and return to idle
                 Text msg = StringTable.lookup(259565);
                 MatchScreen ms = new MatchScreen();
                 byte data = 6;
                 ms.castSpell(msg, (int) data, 1, null);
                 this.screen.height = 0;
                 // Lets the session send its next queued request now that this one has finished.
                 this.session.session.sendNextPending();
                 break;
            case 18:
                // Item request failed: show the error message and return to idle
                Text page_message = StringTable.lookup(259570);
                MatchScreen item_screen = new MatchScreen();
                byte item_data = 6;
                item_screen.castSpell(page_message, (int) item_data, 1, null);
                this.screen.height = 0;
                break;
            default:
        }

    }

    @Override
    public final void onResponse(Response response) {
        switch(response.code) {
            case 17:
                this.screen.authResponse = (OwnerHolder) response;
                // A non-negative status counts as success. Height 3 makes runTasks chain to state
                // 19, which links the account using the userId read here.
                if(this.screen.authResponse.status >= 0) {
                    // Read the auth token and account id, then store the page ids
                    Text prop = new Text();
                    prop.value = "auth";
                    AppState state = AppState.getInstance();
                    state.tempName = this.screen.authResponse.owner.getText(prop);
                    prop.value = "uid";
                    this.screen.userId = this.screen.authResponse.owner.getText(prop);
                    // The page ids are saved because LoginScreen's pageTop and pageBottom fields
                    // start from these settings the next time the screen is built.
                    this.session.settings.lastUidValue = this.screen.pageTop;
                    this.session.settings.lastPsdValue = this.screen.pageBottom;
                    this.session.settings.save();
                    this.screen.height = 3;

                } else {
                    // Show the server's error message
                    Text prop = new Text("message");
                    Text value = this.screen.authResponse.owner.getText(prop);
                    MatchScreen ms = new MatchScreen();
                    byte data = 6;
                    ms.castSpell(value, (int) data, 1, null);
                    this.screen.height = 0;

                }
                // Runs after both success and failure, so the queue moves on either way.
                this.session.session.sendNextPending();
                break;

            case 18:
                this.screen.authResponse = (OwnerHolder) response;
                if(this.screen.authResponse.status >= 0) {
                    // Read the auth token and account id, then store the item settings
                    Text prop = new Text();
                    prop.value = "auth";
                    AppState state = AppState.getInstance();
                    state.tempName = this.screen.authResponse.owner.getText(prop);
                    prop.value = "uid";
                    this.screen.userId = this.screen.authResponse.owner.getText(prop);
                    // Item mode writes the same two settings fields as page mode, so a successful
                    // item request replaces the saved page ids.
                    this.session.settings.lastUidValue = this.screen.leftItems;
                    this.session.settings.lastPsdValue = this.screen.rightItems;

                    // The chosen difficulty is stored on the player. When the screen later
                    // switches to item mode, it calls setDifficulty(game.player.sex) to restore
                    // the buttons.
                    this.session.player.sex = (byte) this.screen.difficulty;
                    this.session.player.nation = this.screen.config;
                    this.session.settings.save();
                    // Height 17 chains to state 19 in runTasks, the same type 0 link that follows
                    // a page login.
                    this.screen.height = 17;
                } else {
                   // Show the server's error message
                   Text prop = new Text("message");
                   Text value = this.screen.authResponse.owner.getText(prop);
                   MatchScreen ms = new MatchScreen();
                   byte data = 6;
                   ms.castSpell(value, (int) data, 1, null);
                   this.screen.height = 0;

                }
                break;
            case 580:
                  this.screen.startLogin();
                  break;
            case 568:
                OwnerHolder om = (OwnerHolder) response;
                // Status 10000 asks the user first. The accept listener (state 5) sets height 20
                // for a type 1 link, and the other (state 6) returns to idle. Any other
                // non-negative status starts the login directly; a negative status leaves the
                // screen as it is.
                if(om.status == 10000) {
                    // Ask the user with a two-button dialog
                    LoginCallback call = new LoginCallback();
                    call.init(this.screen, 5);
                    LoginCallback call2 = new LoginCallback();
                    call2.init(this.screen, 6);
                    Text text = StringTable.lookup(259559);
                    Text message = om.message;
                    GameDialog dialog = new GameDialog();
                    byte type = 6;
                    dialog.showWithListeners(text, message, (int) type, call, call2);
                } else {
                     if(om.status >= 0) {
                         this.screen.startLogin();
                     }
                }

                break;
            default:
        }

    }
}

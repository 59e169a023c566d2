/*
 * Runs one platform login as a step machine polled through onExit. hasPendingTasks queues step 1,
 * the next onExit enters it and calls the platform login, and later onExit calls watch the shared
 * game state's event code. Event 70 stores the login event, queues step 2 and fires the primary
 * listener. Event 71 clears the event, queues step 0 and fires the secondary listener.
 */
package m.ar.b.login;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.MathUtil;
import platform.sdk.LoginEvent;

import app.scene3.Scene;
import app.text.StringTable;

import app.ui.Listener;

public final class LoginSequence extends Scene {

    public LoginSequence() {
        this.state = GameState.getInstance();
    }

    @Override
    public final void setCallbacks(Listener primary, Listener secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final boolean update() {
        // True once a successful login has moved lastCode to step 2; runTasks below answers the
        // same question for step 0, the logout result.
        return MathUtil.equal(this.lastCode, 2);
    }

    @Override
    public final boolean runTasks() {
        return MathUtil.equal(this.lastCode, 0);
    }

    @Override
    public final void hasPendingTasks() {
        this.lastArg = 1;
    }

    @Override
    public final void onExit() {
        // lastArg holds a queued step (-1 for none) and is adopted only once, so the platform
        // login is called only on the frame step 1 is entered.
        if (this.lastArg != -1) {
            this.lastCode = this.lastArg;
            this.lastArg = -1;
            switch (this.lastCode) {
                case 1:
                    this.state.platform.login();
                default:
                    break;
            }
        }
        switch (this.lastCode) {
            case 1:
                // 70: platform login succeeded, 71: platform logged out
                switch (this.state.eventCode) {
                    case 70:
                        this.state.login.event = (LoginEvent) this.state.eventData;
                        AppState av = AppState.getInstance();
                        av.config = this.state.login.event;
                        // Queued rather than applied at once: the new step takes effect on the
                        // following onExit, after the listener has run.
                        this.lastArg = 2; 
                        if (this.primary != null) this.primary.onComplete(null);
                        break;
                    case 71:
                        this.state.login.event = null;
                        AppState av2 = AppState.getInstance();
                        av2.config = null;
                        switch (this.state.loginState) {
                            case 1:
                            case 2:
                                // Only a session that was logged in (loginState 1 or 2) is paused,
                                // reset and given a message; otherwise the logout just ends the
                                // attempt.
                                av2.paused = true;
                                this.state.loginState = 0;
                                this.state.message = StringTable.lookup(259593);    
                            default:
                                break;
                        }
                        this.lastArg = 0; 
                        if (this.secondary != null) this.secondary.onComplete(null);
                    default:
                        break;
                }
                // Any event code seen while in step 1 is consumed here, including codes not
                // handled above.
                this.state.eventCode = -1;
                this.state.eventData = null;
            default:
                break;
        }
    }

}

/*
 * Drives a platform login one tick at a time through onExit. lastArg holds a requested step, -1
 * for none, and lastCode holds the step in force, so hasPendingTasks only requests step 1 and the
 * next onExit enters it and calls platform.login once. While at step 1, each tick checks the game
 * state's event code, and the success or failure listener fires as step 2 or step 0 is requested.
 * update and runTasks report whether lastCode is 2 or 0.
 */
package app.startup2;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.MathUtil;
import app.scene3.Scene;
import app.text.StringTable;
import app.ui.Listener;
import platform.sdk.LoginEvent;

/**
 * Login sequence. Waits for the login result and calls the
 * success or failure listener.
 */
public final class StartupSequence extends Scene {

    public StartupSequence() {
        this.state = GameState.getInstance();
    }

    /** Set the success/failure listeners. */
    @Override
    public final void setCallbacks(Listener status1, Listener status) {
        this.primary = status1;
        this.secondary = status;
    }

    /** Whether the login has succeeded. */
    @Override
    public final boolean update() {
        return MathUtil.equal(this.lastCode, 2);
    }

    /** Whether the sequence is back at its idle step. */
    @Override
    public final boolean runTasks() {
        return MathUtil.equal(this.lastCode, 0);
    }

    /** Starts the login step on the next tick. */
    @Override
    public final void hasPendingTasks() {
        this.lastArg = 1;
    }

    /** Advances the login state machine by one tick. */
    @Override
    public final void onExit() {
        if (this.lastArg != (-1)) {
            this.lastCode = this.lastArg;
            this.lastArg = (-1);
            switch (this.lastCode) {
                case 1:
                    this.state.platform.login();
                    break;
            }
        }

        switch (this.lastCode) {
            case 1:
                // 70 reports a login, 71 its failure
                switch (this.state.eventCode) {
                    case 70:
                        // The pending login is stored both in the game state and as the app config
                        // before the success listener runs.
                        this.state.login.event = (LoginEvent) this.state.pendingLogin;
                        AppState _as5 = AppState.getInstance();
                        _as5.config = this.state.login.event;
                        // The listener fires before lastCode changes, so update() stays false
                        // until the following tick.
                        this.lastArg = 2;
                        if (this.primary != null) {
                            this.primary.onComplete(null);
                        }
                        break;
                    case 71:
                        this.state.login.event = null;
                        AppState _as4 = AppState.getInstance();
                        _as4.config = null;
                        // A failure pauses the app, resets the stage and sets message text 259593
                        // only when the login stage is 1 or 2.
                        switch (this.state.loginStage) {
                            case 1:
                            case 2: {
                                _as4.paused = true;
                                this.state.loginStage = 0;
                                this.state.message = StringTable.lookup(259593);
                                break;
                            }
                        }

                        this.lastArg = 0;
                        if (this.secondary != null) {
                            this.secondary.onComplete(null);
                        }
                        break;
                }
                // This runs on every step-1 tick, so any event code other than 70 or 71, and any
                // pending login, is dropped.
                this.state.eventCode = -1;
                this.state.pendingLogin = null;
                break;
        }
    }
}

/*
 * Scene that runs one login attempt as a small state machine, where lastArg holds a requested
 * state (-1 for none) and lastCode holds the current one. hasPendingTasks requests state 1. Each
 * onExit call applies that request, then while in state 1 it polls the shared GameState event
 * fields. It reports the outcome through the success or failure listener given to setCallbacks.
 * update and runTasks let callers test whether the machine reached state 2 or fell back to state
 * 0.
 */
package app.scene.two;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.MathUtil;
import app.scene3.Scene;
import app.text.StringTable;
import app.ui.Listener;
import platform.sdk.LoginEvent;

public final class SceneTwoMachine extends Scene {

    public SceneTwoMachine() {
        this.state = GameState.getInstance();
    }

    @Override
    public void setCallbacks(Listener successCb, Listener failureCb) {
        primary = successCb;
        secondary = failureCb;
    }

    /** Returns true when the current state is 2. */
    @Override
    public boolean update() {
        return MathUtil.equal(lastCode, 2);
    }

    /** Returns true when the current state is 0. */
    @Override
    public boolean runTasks() {
        return MathUtil.equal(lastCode, 0);
    }

    /** Requests a switch to state 1. */
    @Override
    public void hasPendingTasks() {
        lastArg = 1;
    }

    /** Applies a requested state change, then handles the current state. */
    @Override
    public void onExit() {
        // A request takes effect only here, so a state chosen in the switch below (2 or 0) becomes
        // current on the following call.
        if (lastArg != -1) {
            lastCode = lastArg;
            lastArg = -1;
            // login() runs once per entry into state 1, not on every poll.
            if (lastCode == 1) state.platform.login();
        }

        switch (lastCode) {
            case 1: {
                switch (state.eventCode) {
                    case 70: // LOGIN_SUCCESS
                        state.login.event = (LoginEvent) state.eventData;
                        AppState.getInstance().config = state.login.event;
                        // For example, event 70 sets lastArg to 2; update() still returns false
                        // until the next onExit makes lastCode 2.
                        lastArg = 2;
                        if (primary != null) primary.onComplete(null);
                        break;
                    case 71: // LOGIN_FAILURE
                        state.login.event = null;
                        AppState cfg = AppState.getInstance();
                        cfg.config = null;
                        // Only a failure during login stage 1 or 2 pauses the app, resets the
                        // stage and sets a message; other stages just clear the stored event.
                        switch (state.loginStage) {
                            case 1:
                            case 2:
                                cfg.paused = true;
                                state.loginStage = 0;
                                state.message = StringTable.lookup(259593);
                                break;
                        }
                        lastArg = 0;
                        if (secondary != null) secondary.onComplete(null);
                        break;
                }
                // Reached for every event code, including -1 and unmatched ones, so each event is
                // consumed by a single poll.
                state.eventCode = -1;
                state.eventData = null;
                break;
            }
        }
    }
}

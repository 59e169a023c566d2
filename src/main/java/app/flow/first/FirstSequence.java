/*
 * Tracks one platform login attempt with two codes: lastArg holds a requested step (-1 when none)
 * and lastCode holds the current step. hasPendingTasks arms step 1. Each onExit call first adopts
 * any request and then, while in step 1, consumes the event left in GameState, reporting success
 * to primary and failure to secondary. update reports an attempt that ended in step 2, and
 * runTasks one that ended in step 0.
 */
package app.flow.first;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.MathUtil;

import app.scene3.Scene;

import app.text.StringTable;

import app.ui.Listener;

import platform.sdk.LoginEvent;

public final class FirstSequence
extends Scene {

    public FirstSequence() {
        state = GameState.getInstance();
    }

    @Override
    public void setCallbacks(Listener primary, Listener secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public boolean update() {
        return MathUtil.equal(lastCode, 2);
    }

    @Override
    public boolean runTasks() {
        return MathUtil.equal(lastCode, 0);
    }

    @Override
    public void hasPendingTasks() {
        // Only requests step 1; nothing starts until the next onExit call.
        lastArg = 1;
    }

    @Override
    public void onExit() {
        // Example: lastArg 1 becomes lastCode 1 and login() runs once. A later code 70 sets
        // lastArg to 2, the next call makes lastCode 2, and update then returns true.
        if (lastArg != -1) {
            lastCode = lastArg;
            lastArg = -1;
            switch (lastCode) {
                case 1: {
                    state.platform.login();
                }
            }
        }
        switch (lastCode) {
            case 1: {
                // handle the event delivered while waiting
                switch (state.eventCode) {
                    // Code 70 carries a LoginEvent, which is stored and also published as the
                    // AppState config before step 2 is requested.
                    case 70: {
                        state.login.event = (LoginEvent)state.eventData;
                        AppState.getInstance().config = state.login.event;
                        lastArg = 2;
                        if (primary == null) break;
                        primary.onComplete(null);
                        break;
                    }
                    // Codes 71 and 72 both fail the attempt. A login that had reached stage 1 or 2
                    // is rolled back with a message, and step 0 is requested.
                    case 71: 
                    case 72: {
                        state.login.event = null;
                        AppState appState = AppState.getInstance();
                        appState.config = null;
                        switch (state.loginStage) {
                            case 1: 
                            case 2: {
                                appState.paused = true;
                                state.loginStage = 0;
                                state.message = StringTable.lookup(259593);
                                break;
                            }
                        }
                        lastArg = 0;
                        if (secondary == null) break;
                        secondary.onComplete(null);
                        break;
                    }
                }
                // Runs for every code, including unmatched ones and null listeners, so each poll
                // in step 1 empties the event slot.
                state.eventCode = -1;
                state.eventData = null;
                break;
            }
        }
    }
}

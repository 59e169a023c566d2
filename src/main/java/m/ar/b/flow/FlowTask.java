/*
 * Runs one platform login as a Scene worker. hasPendingTasks queues request 1 in lastArg, and the
 * next onExit copies it into lastCode and calls the platform login once. While lastCode is 1, each
 * onExit checks the shared event code: 70 stores the login event and calls primary, and 71 clears
 * it and calls secondary. Each outcome is queued in lastArg as 2 or 0. It reaches lastCode, which
 * update and runTasks test, only on the following onExit.
 */
package m.ar.b.flow;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.MathUtil;

import app.scene3.Scene;

import app.text.StringTable;

import app.ui.Listener;

import platform.sdk.LoginEvent;

public final class FlowTask extends Scene {

    public FlowTask() {
        // state is the shared game object that supplies the event code, the event data and the
        // login fields.
        state = game.getInstance();
    }

    @Override
    public final void setCallbacks(Listener onSuccess, Listener onFailure) {
        primary = onSuccess;
        secondary = onFailure;
    }

    @Override
    public final boolean update() {
        return MathUtil.equal(lastCode, 2);
    }

    @Override
    public final boolean runTasks() {
        return MathUtil.equal(lastCode, 0);
    }

    @Override
    public final void hasPendingTasks() {
        lastArg = 1;
    }

    @Override
    public final void onExit() {
        // Phase 1: setup
        if (lastArg != -1) {
            // The queued request is applied once; resetting lastArg to -1 keeps the login call
            // from repeating on later frames.
            lastCode = lastArg;
            lastArg = -1;
            switch (lastCode) {
            case 1:
                state.platform.login();
                break;
            }
        }
        // Phase 2: execution
        switch (lastCode) {
        case 1: {
            switch (state.eventCode) {
            case 70:
                // Login completed
                state.login.event = (LoginEvent) state.eventData;
                AppState.getInstance().config = state.login.event;
                lastArg = 2;
                if (primary != null) {
                    primary.onComplete(null);
                }
                break;
            case 71: {
                // Login failed
                state.login.event = null;
                AppState ctx = AppState.getInstance();
                ctx.config = null;
                // The pause, the stage reset and the message apply only when loginStage is 1 or 2.
                // At any other stage the failure is still reported through secondary.
                switch (state.loginStage) {
                case 1:
                case 2:
                    ctx.paused = true;
                    state.loginStage = 0;
                    state.message = StringTable.lookup(259593);
                    break;
                }
                lastArg = 0;
                if (secondary != null) {
                    secondary.onComplete(null);
                }
            }   break;
            }
            // The event is cleared after every check in state 1, including codes other than 70 and
            // 71, so each event is examined only once.
            state.eventCode = -1;
            state.eventData = null;
            break;
        }}
    }
}

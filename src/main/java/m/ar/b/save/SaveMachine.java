/*
 * Runs a login exchange as a Scene: lastCode is the current step and lastArg a queued next step,
 * with -1 meaning none. hasPendingTasks queues step 1, and each onExit applies any queued step,
 * calling the platform login on entering step 1, then polls the event code in the shared
 * GameState. Code 70 stores the LoginEvent, queues step 2 and calls the primary listener; code 71
 * clears it, queues step 0 and calls the secondary. update and runTasks test for steps 2 and 0.
 */
package m.ar.b.save;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.MathUtil;
import app.scene3.Scene;
import app.text.StringTable;
import app.ui.Listener;
import platform.sdk.LoginEvent;

public final class SaveMachine extends Scene {
    public SaveMachine() {
        state = GameState.getInstance();
    }

    @Override
    public void hasPendingTasks() {
        lastArg = 1;
    }

    @Override
    public void onExit() {
        // A step queued further down is applied only on the next onExit, so update and runTasks
        // see it one call later.
        if (lastArg != -1) {
            lastCode = lastArg;
            lastArg = -1;
            switch (lastCode) {
                case 1:
                    state.platform.login();
                    break;
            }
        }
        switch (lastCode) {
            case 1:
                switch (state.eventCode) {
                    case 70:
                        state.login.event = (LoginEvent) state.eventData;
                        AppState.getInstance().config = state.login.event;
                        lastArg = 2;
                        if (primary != null) {
                            primary.onComplete(null);
                        }
                        break;
                    case 71:
                        state.login.event = null;
                        AppState appState = AppState.getInstance();
                        appState.config = null;
                        switch (state.loginState) {
                            case 1:
                            case 2:
                                appState.paused = true;
                                state.loginState = 0;
                                state.message = StringTable.lookup(259593);
                                break;
                        }
                        lastArg = 0;
                        if (secondary != null) {
                            secondary.onComplete(null);
                        }
                        break;
                }
                // This runs for any event code while in step 1, so each event is handled once.
                state.eventCode = -1;
                state.eventData = null;
        }
    }

    @Override
    public void setCallbacks(Listener primary,
            Listener secondary) {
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
}

/*
 * Runs one platform login attempt as a pending-code state machine and reports the result through
 * the two listeners given to setCallbacks. hasPendingTasks arms it, and each onExit call promotes
 * the pending code into lastCode, then polls the game's event code while lastCode is 1. Code 70
 * stores the login event and calls the primary listener; 71 clears it and calls the secondary.
 */
package app.menu.recover.stage1;

import app.scene3.Scene;
import app.text.StringTable;
import platform.sdk.LoginEvent;
import app.mathutil.MathUtil;
import app.config.AppState;
import app.config.GameState;
import app.ui.Listener;

public final class Transition extends Scene {
  public Transition() { state = GameState.getInstance(); }

  @Override public void setCallbacks(Listener onSuccess, Listener onCancel) {
    primary = onSuccess;
    secondary = onCancel;
  }

  /**
   * update() reports a finished success (lastCode 2) and runTasks() a finished failure (lastCode
   * 0).
   */
  @Override public boolean update() { return MathUtil.equal(lastCode, 2); }
  @Override public boolean runTasks() { return MathUtil.equal(lastCode, 0); }

  @Override public void hasPendingTasks() {
    lastArg = 1;
  }

  @Override public void onExit() {
    // Example: after hasPendingTasks, lastArg 1 becomes lastCode 1 and login starts; the 2 or 0
    // set below is promoted on the following call, which ends polling.
    if (lastArg != -1) {
      lastCode = lastArg;
      lastArg = -1;
      switch (lastCode) {
        case 1: { game.platform.login(); break; }
      }
    }
    switch (lastCode) {
      case 1: {
        switch (game.eventCode) {
          case 70: {
            game.login.event = (LoginEvent)game.eventData;
            AppState.getInstance().config = game.login.event;

            lastArg = 2;
            // The code is reset before the listener runs, so a listener that reads eventCode sees
            // -1.
            game.eventCode = -1;
            if (primary != null) primary.onComplete(null);
            // This clears eventCode before returning, so a later run of the flow waits for a new
            // event.
            return;
          }
          case 71: {
            game.login.event = null;
            AppState appState = AppState.getInstance();
            appState.config = null;
            switch (game.loginStage) {
              case 1:
              case 2: {
                // A failure during login stage 1 or 2 pauses the app, resets the stage and sets a
                // message from the string table.
                appState.paused = true;
                game.loginStage = 0;
                game.message = StringTable.lookup(259593);
                break;
              }
            }
            lastArg = 0;
            game.eventCode = -1;
            if (secondary != null) secondary.onComplete(null);
            return;
          }
        }
        // Codes other than 70 and 71 are left in place and eventData is not touched, so the next
        // poll sees the same values.
        break;
      }
    }
  }
}

/*
 * Runs a platform login as a small state machine, with lastArg holding a requested state and
 * lastCode the current one. hasPendingTasks requests state 1, whose entry calls platform.login().
 * While in state 1, each onExit checks the shared GameState event code: 70 stores the login event
 * and requests state 2 through the success listener, and 71 clears it and requests state 0 through
 * the failure listener. update reports state 2 and runTasks reports state 0.
 */
package app.flow.boot;

import app.scene3.Scene;
import app.text.StringTable;
import app.config.AppState;
import app.config.GameState;
import app.mathutil.MathUtil;
import platform.sdk.LoginEvent;
import app.ui.Listener;

public final class BootStep extends Scene {
  public BootStep() {
    this.state = GameState.getInstance();
  }

  @Override
  public void setCallbacks(Listener success, Listener failure) {
    this.primary = success;
    this.secondary = failure;
  }

  @Override
  public boolean update() {
    return MathUtil.equal(this.lastCode, 2);
  }

  @Override
  public boolean runTasks() {
    return MathUtil.equal(this.lastCode, 0);
  }

  @Override
  public void hasPendingTasks() {
    this.lastArg = 1;
  }

  @Override
  public void onExit() {
    // lastArg holds a requested state, -1 when none is pending
    if (this.lastArg != -1) {
      this.lastCode = this.lastArg;
      this.lastArg = -1;
      switch (this.lastCode) {
        case 1:
          this.state.platform.login();
          break;
      }
    }
    switch (this.lastCode) {
      case 1:
        switch (this.state.eventCode) {
          case 70:
            // The cast requires that event 70 carries a LoginEvent in eventData.
            this.state.login.event = (LoginEvent) this.state.eventData;
            AppState.getInstance().config = this.state.login.event;
            this.lastArg = 2;
            if (this.primary != null) {
              this.primary.onComplete(null);
              break;
            } else {
              break;
            }
          case 71:
            this.state.login.event = null;
            AppState appState = AppState.getInstance();
            appState.config = null;
            switch (this.state.loginPhase) {
              case 1:
              case 2:
                appState.paused = true;
                this.state.loginPhase = 0;
                this.state.message = StringTable.lookup(259593);
                break;
            }
            this.lastArg = 0;
            if (this.secondary != null) {
              this.secondary.onComplete(null);
              break;
            } else {
              break;
            }
        }
        // The event is consumed so it is handled once; this also runs for any code other than 70
        // and 71, discarding it.
        this.state.eventCode = -1;
        this.state.eventData = null;
        break;
    }
  }
}

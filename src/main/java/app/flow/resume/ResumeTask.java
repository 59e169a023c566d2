/*
 * Controller scene that carries out a single platform login. hasPendingTasks requests the start,
 * and each onExit call launches the login once and then checks the shared GameState event fields
 * for its result. The success or error listener is then called. update is true after success,
 * which is code 2, and runTasks is true after failure, which is code 0.
 */
package app.flow.resume;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.MathUtil;

import app.scene3.Scene;

import app.text.StringTable;

import app.ui.Listener;

import platform.sdk.LoginEvent;

public final class ResumeTask extends Scene {

  public ResumeTask() {
    this.state = GameState.getInstance();
  }

  @Override
  public final void setCallbacks(Listener onSuccess, Listener onError) {
    this.primary = onSuccess;
    this.secondary = onError;
  }

  @Override
  public final boolean update() {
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
    // -1 marks that no code is queued. Taking a queued code clears it, so platform.login() is
    // called once when code 1 is taken rather than on each poll.
    if(this.lastArg != -1) {
      this.lastCode = this.lastArg;
      this.lastArg = -1;
      switch(this.lastCode) {
        case 1:
          this.state.platform.login();
          break;
      }
    }
    switch(this.lastCode) {
      case 1:
        // 70 delivers the login result, 71 reports a failure
        switch(this.state.eventCode) {
          case 70:
            this.state.login.event = (LoginEvent)this.state.eventData;
            AppState config = AppState.getInstance();
            config.config = this.state.login.event;
            // The queued 2 becomes lastCode on the next onExit, and polling then stops.
            this.lastArg = 2;
            if(this.primary != null) {
              this.primary.onComplete(null);
            }
            break;

          case 71:
            this.state.login.event = null;
            config = AppState.getInstance();
            config.config = null;
            switch(this.state.connectState) {
              case 1:
              case 2:
                config.paused = true;
                this.state.connectState = 0;
                this.state.message = StringTable.lookup(259593);
            }
            this.lastArg = 0;
            if(this.secondary != null) {
              this.secondary.onComplete(null);
            }
        }
        // These fields are reset on every poll at code 1, so event codes other than 70 and 71 are
        // dropped unhandled.
        this.state.eventCode = -1;
        this.state.eventData = null;
    }
  }
}

/*
 * Callback that StartState passes to its controller scene. onComplete just writes a phase into the
 * owner's pendingStep: failure returns to phase 0 and success advances to phase 2. runTasks
 * applies it on its next pass.
 */
package app.flow.start;

import app.ui.Listener;

import engine.Actor;

public final class StateListener extends Listener {
  public StartState owner = (StartState)Listener.defaultOwner;
  public int index;

  public final void bind(StartState state, int index) {
    this.owner = state;
    this.index = index;
  }

  @Override
  public final void onComplete(Actor event) {
    // index 0 is bound as the success callback, 1 as the failure callback
    switch(this.index) {
      case 1:
        this.owner.pendingStep = 0;
        break;

      case 0:
        this.owner.pendingStep = 2;
        break;
    }
  }
}

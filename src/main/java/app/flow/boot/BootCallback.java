/*
 * Listener that, once bound to a BootState and a step id, requests the owner's next state on
 * completion: step 0 requests state 2 and step 1 requests state 0.
 */
package app.flow.boot;

import engine.Actor;
import app.ui.Listener;

public final class BootCallback extends Listener {
  public int stepId;
  public BootState owner = (BootState) Listener.placeholder;

  public void bind(BootState bootState, int i) {
    this.owner = bootState;
    this.stepId = i;
  }

  @Override
  public void onComplete(Actor actor) {
    switch (this.stepId) {
      case 0:
        this.owner.height = 2;
        return;
      case 1:
        this.owner.height = 0;
        return;
      default:
        return;
    }
  }
}

/*
 * Turns a Transition outcome into a state request on its owning Scene; bind must set the owner and
 * step before onComplete runs.
 */
package app.menu.recover.stage2;

import engine.Actor;
import app.ui.Listener;

public final class SceneCallback extends Listener {
  public Scene owner = (Scene)Listener.EMPTY;
  public int step;

  @Override public void onComplete(Actor a) {
    switch (step) {
      // Step 0 requests state 2, step 1 state 0; other steps do nothing.
      case 0: { owner.nextState = 2; break; }
      case 1: { owner.nextState = 0; break; }
    }
  }

  public void bind(Scene owner, int step) {
    this.owner = owner;
    this.step = step;
  }
}

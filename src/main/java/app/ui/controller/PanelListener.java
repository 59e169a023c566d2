/*
 * Routes a completion callback to the owning StageController by the index given at bind. Index 0
 * shows the panel for the selected tab. Index 1 takes the actor as a BuildSlot and, if it is not
 * unlocked, passes it to the owner's sink and then calls submitTask.
 */
package app.ui.controller;

import engine.Actor;
import game.village.model.BuildSlot;
import app.ui.Listener;

public final class PanelListener extends Listener {
  public StageController owner;

  public int index;

  public PanelListener() {
    // Until bind runs, owner is the shared placeholder cast to StageController.
    this.owner = (StageController)PanelListener.placeholder;
  }

  @Override
  public final void onComplete(Actor actor) {
    // Any index other than 0 or 1 does nothing.
    switch (this.index) {
      case 0:
        this.owner.selectPanel();
        break;
      case 1:
        BuildSlot buildSlot = (BuildSlot)actor;
        if (!buildSlot.isUnlocked()) {
          if (this.owner.sink != null)
            this.owner.sink.onComplete(buildSlot);
          this.owner.submitTask();
        }
        break;
    }
  }

  public final void bind(StageController owner, int index) {
    this.owner = owner;
    this.index = index;
  }
}

/*
 * When its dialog completes, sets the target BattleScreen's pendingState to 0 so the screen
 * re-enters state 0 and checks connectivity again. setTarget must run first, and mode 1 also drops
 * the screen reference once done.
 */
package app.battle.fight;

import engine.Actor;
import app.ui.Listener;

public final class ScreenCallback extends Listener {

    public BattleScreen screen;

    public int mode;

    public ScreenCallback() {
        this.screen = (BattleScreen) EMPTY;
    }

    public final void setTarget(BattleScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor target) {
        switch (this.mode) {
            case 0:
                this.screen.pendingState = 0;
                break;
            case 1:
                this.screen.pendingState = 0;
                this.screen = null;
                break;
        }
    }
}

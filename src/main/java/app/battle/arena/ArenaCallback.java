/*
 * When its dialog completes, sets the target ArenaScreen's pendingState to 0 so the screen
 * re-enters state 0 and checks connectivity again. setTarget must run first, and mode 1 also drops
 * the screen reference once done.
 */
package app.battle.arena;

import engine.Actor;
import app.ui.Listener;

public final class ArenaCallback extends Listener {

    public int mode;

    public ArenaScreen screen;

    public ArenaCallback() {
        this.screen = (ArenaScreen) EMPTY;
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

    public final void setTarget(ArenaScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }
}

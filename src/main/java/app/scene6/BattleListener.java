/*
 * Listener that, in state 0, makes its owning BattleScene rebuild the focused panel from the
 * status selection on each completion; every other state ignores completions.
 */
package app.scene6;

import engine.Actor;

import app.ui.Listener;

public final class BattleListener extends Listener {
    public BattleScene owner;
    public int state;

    public BattleListener() {
        owner = (BattleScene) BattleListener.PLACEHOLDER;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (state) {
            case 0:
                owner.updateFocusFromStatus();
                break;
            default:
                break;
        }
    }
}

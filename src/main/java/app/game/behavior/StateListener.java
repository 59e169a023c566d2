/*
 * StateListener is a listener for GameScene whose mode, set by bind, picks its reaction. Mode 7
 * stops the scene drawing its children and mode 8 turns that back on. Both modes do nothing while
 * no owner is bound. Any other mode has no effect on the scene.
 */
package app.game.behavior;

import engine.Actor;
import app.mathutil.HeatList;
import app.ui.Listener;

public final class StateListener extends Listener {
    public GameScene owner;
    public int mode;
    public StateListener() {
        this.owner = (GameScene) StateListener.placeholder;
    }
    public final void bind(GameScene screen, int callbackId) {
        this.owner = screen;
        this.mode = callbackId;
    }
    @Override
    public final void onComplete(Actor event) {
        switch (mode) {
            case 3: {
                int messageMode = ((HeatList) event).value;
                break;
            }
            case 7:
                if (owner != null) {
                    owner.showOverlay = false;
                }
                break;
            case 8:
                if (owner != null) {
                    owner.showOverlay = true;
                }
                break;
        }
    }

}

/*
 * Listens to the dialog shown when the submitted name equals the current one. In step 0 it
 * refreshes the guide and sets screen.height to 2, which makes ProfileScene store the name and
 * close.
 */
package app.ui.profile;

import engine.Actor;
import app.config.GameState;
import app.ui.Listener;

public final class ProfileBackHandler extends Listener {
    public int step;
    public ProfileScene screen;

    public ProfileBackHandler() {
        super();
    }

    @Override
    public final void onComplete(Actor source) {
        GameState game = GameState.getInstance();
        switch(this.step) {
            case 0: {
                game.guide.refreshType215();
                this.screen.height = 2;
                break;
            }
            default: {
                break;
            }
        }
    }
}

package app.menu.screen;

import engine.Actor;
import app.ui.Listener;

/** Passes a result on to the home screen's listener and closes the screen. */
public final class HomeActionHandler extends Listener {
    public HomeScreen screen;
    public int action;

    public HomeActionHandler() {
        this.screen = (HomeScreen) placeholder;
    }

    @Override
    public void onComplete(Actor result) {
        // Only action 1 does anything: the help listener is told first, and then the home screen
        // fades out.
        switch (this.action) {
            case 1:
                if (this.screen.onHelpListener != null) {
                    this.screen.onHelpListener.onComplete(result);
                }
                this.screen.showHelpDialog();
                break;
        }
    }
}

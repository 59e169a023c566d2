/*
 * For command 0, plays sound 0 and switches the owning panel's host to the mode held in the
 * completed Command's type. Any other command value does nothing.
 */
package m.bk.c.layout;

import engine.Actor;
import app.config.GameState;
import app.ui.Listener;

/*
 * Handles a completed command entry by switching the host's mode.
 */
public final class ActionHandler extends Listener {
    public Panel panel;
    public int command;

    public ActionHandler() {
        // The cast requires creator to hold a Panel at the time of construction.
        panel = (Panel) ActionHandler.creator;
    }

    @Override
    public final void onComplete(Actor source) {
        switch (command) {
            default: {
                break;
            }

            case 0: {
                Command command = (Command) source;
                GameState state = GameState.getInstance();
                state.sound.play(0);
                panel.host.changeMode(command.type);
                break;
            }
        }
    }
}

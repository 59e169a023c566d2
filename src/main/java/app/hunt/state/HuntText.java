/*
 * Returns name-table text 229524 from the shared game state.
 */
package app.hunt.state;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class HuntText extends Actor {

    public static Text getHuntText() {
        return GameState.getInstance().nameTable.nameOf(229524);
    }
}

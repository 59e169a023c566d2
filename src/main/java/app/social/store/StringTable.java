/*
 * Returns the name text that GameState's nameTable holds for a given index, through one static
 * lookup.
 */
package app.social.store;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class StringTable extends Actor {

    public static Text lookupText(int index) {
        int key = index;
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(key);
    }

}

/*
 * Static lookup of display text by numeric key through the name table of the GameState singleton.
 */
package app.text;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class StringTable extends Actor {
    public StringTable() {}

    public static Text lookup(int key) {
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(key);
    }
}

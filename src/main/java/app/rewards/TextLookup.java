/*
 * Looks up a display text by its numeric id in the shared GameState name table.
 */
package app.rewards;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class TextLookup extends Actor {

    public static Text get(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

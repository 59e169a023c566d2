/*
 * Resolves a numeric text id to display text through the shared game name table.
 */
package app.village.data;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class TextLookup extends Actor {
    public static Text getText(int id) {
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(id);
    }
}

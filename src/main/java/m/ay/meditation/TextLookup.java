/*
 * Resolves a numeric text id through the shared game state's name table.
 */
package m.ay.meditation;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

public final class TextLookup extends Actor {
    public static Text getText(int id) {
        GameState state = GameState.getInstance();
        return state.nameTable.nameOf(id);
    }
}

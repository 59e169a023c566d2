/*
 * Returns the game state's name-table text for an id, the same lookup MessageLookup makes.
 */
package app.model2;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class LabelLookup extends Actor {
    public static Text getLabel(int id) {
        GameState gs = GameState.getInstance();
        return gs.nameTable.nameOf(id);
    }
}

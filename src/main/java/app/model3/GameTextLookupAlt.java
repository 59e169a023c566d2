/*
 * Same lookup as GameTextLookup: returns the shared name-table entry for an index.
 */
package app.model3;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class GameTextLookupAlt extends Actor {
    public static Text getText(int index) {
        GameState gameState = GameState.getInstance();

        return gameState.nameTable.nameOf(index);
    }
}

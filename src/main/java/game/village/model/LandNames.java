/*
 * Looks up the display text for a name id in the global GameState name table and returns it
 * unchanged.
 */
package game.village.model;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

/**
 * Land name lookup utility.
 */
public final class LandNames extends Actor {
    public static Text lookupName(int nameId) {
        GameState gameState = GameState.getInstance();
        Text result = gameState.nameTable.nameOf(nameId);
        return result;
    }
}

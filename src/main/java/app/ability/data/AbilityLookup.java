/*
 * Resolves an id to its display name through the game's name table.
 */
package app.ability.data;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class AbilityLookup extends Actor {
    public static Text lookupName(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

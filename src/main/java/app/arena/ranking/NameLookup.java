package app.arena.ranking;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

/**
 * Resolves an entry ID to its text from the game state.
 */
public final class NameLookup extends Actor {

    public static Text getName(int entryId) {
        return GameState.getInstance().nameTable.nameOf(entryId);
    }
}

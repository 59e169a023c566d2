package app.guild;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

/**
 * Looks up a name in the game's text table.
 */
public final class ItemNames extends Actor {
    /**
     * Returns the entry for id in the shared text table's names.
     */
    public static Text lookup(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

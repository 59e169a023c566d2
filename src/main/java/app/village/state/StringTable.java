/*
 * Looks up a display text by numeric id in the game state's name table.
 */
package app.village.state;

import app.mathutil.Text;

public final class StringTable extends engine.Actor {

    public static Text lookup(int id) {
        return app.config.GameState.getInstance().nameTable.nameOf(id);
    }
}

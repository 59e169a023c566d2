/*
 * Looks up a text by numeric id in the shared game state's name table.
 */
package app.arena.messages;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class HuntTextBase extends Actor {

    public static Text getText(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

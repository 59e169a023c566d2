/*
 * Resolves a numeric id to its text through the shared GameState name table.
 */
package app.gacha;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class TextLookup extends Actor {

    public static Text getText(int id) {
        GameState h = GameState.getInstance();
        return h.nameTable.nameOf(id);
    }

}

/*
 * Static shortcut resolving a numeric text id through the shared GameState name table.
 */
package app.dragon.data;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class TextLookup extends Actor {
    public static Text getText(int id) {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

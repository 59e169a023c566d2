/*
 * Resolves a numeric message id to text through the game state's name table, as LabelLookup does.
 */
package app.model2;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class MessageLookup extends Actor {
    public static Text getMessage(int id) {
        GameState gs = GameState.getInstance();
        return gs.nameTable.nameOf(id);
    }
}

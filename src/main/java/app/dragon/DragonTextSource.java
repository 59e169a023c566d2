/*
 * Looks up one fixed entry in the shared game name table and returns it as text.
 */
package app.dragon;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class DragonTextSource extends Actor {
    public static Text getDragonText() {
        GameState gs = GameState.getInstance();
        int textId = 490028;
        return gs.nameTable.nameOf(textId);
    }
}

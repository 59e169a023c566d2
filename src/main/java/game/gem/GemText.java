/*
 * Returns the name for an id from the shared game state's name table.
 */
package game.gem;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class GemText extends Actor {
    // Text lookup by id
    public static Text gemText(int textId) {
        var S = GameState.getInstance();
        return S.nameTable.nameOf(textId);
    }
}

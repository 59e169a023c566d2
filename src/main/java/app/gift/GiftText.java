/*
 * Looks up display text by numeric id in the game state's shared name table.
 */
package app.gift;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class GiftText extends Actor {
    public static Text getText(int textId) {
        GameState g = GameState.getInstance();
        return g.nameTable.nameOf(textId);
    }
}

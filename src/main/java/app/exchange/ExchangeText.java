/*
 * Looks up display text by numeric id in the game state's shared name table.
 */
package app.exchange;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class ExchangeText extends Actor {
    public static Text getText(int i) {
        GameState g = GameState.getInstance();
        return g.nameTable.nameOf(i);
    }
}

/*
 * Resolves an integer key to text through the game state's name table, which the boot scenes use
 * for their dialog labels.
 */
package game.startup.text;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class StringTable extends Actor
{
    public static Text lookupString(final int key)
    {
        final GameState gameState = GameState.getInstance();
        return gameState.nameTable.nameOf(key);
    }
}

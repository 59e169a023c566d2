/*
 * Returns display text for a numeric id from the shared GameState name table.
 */
package game.arena.model;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class FightDataTexts extends Actor
{
    // ==== behavior ====

    public static Text textFor(int textId)
    {
        GameState config = GameState.getInstance();
        return config.nameTable.nameOf(textId);
    }
}

/*
 * Resolves a message id to its text through the shared GameState name table.
 */
package app.settings;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class TextLookup
extends Actor
{
    public static Text lookupText(int msgId)
    {
        GameState game = GameState.getInstance();
        return game.nameTable.nameOf(msgId);
    }
}

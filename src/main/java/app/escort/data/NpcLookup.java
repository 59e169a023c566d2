/*
 * Returns the game name-table text for an integer index.
 */
package app.escort.data;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class NpcLookup extends Actor
{
    public static Text getNpcRecord(int i)
    {
        return GameState.getInstance().nameTable.nameOf(i);
    }
}

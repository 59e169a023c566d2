/*
 * Looks up display Text by numeric id in the GameState name table, for VillageScreen's labels.
 */
package village.ui;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class ResourceText extends Actor
{
    public static Text lookupText(int id)
    {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

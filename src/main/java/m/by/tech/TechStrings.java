package m.by.tech;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

/** Looks up UI strings for the tech screens by id. */
public final class TechStrings extends Actor
{
    /**
     * Reads from the shared string resources, so callers must wait until resources are loaded.
     */
    public static Text lookupString(final int id)
    {
        return GameState.getInstance().nameTable.nameOf(id);
    }
}

package app.resource;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

/**
 * <p>
 * This class retrieves localized string resources.
 * </p>
 */
public final class StringTable extends Actor {
    /**
     * <p>
     * This method retrieves the string resource that corresponds to the given
     * id.
     * </p>
     * 
     * @param index The constant id that corresponds to the desired string.
     * @return The string that corresponds to the given id.
     */
    public static Text getString(int index) {
        // Looks the id up in the shared game text table; what happens for an id outside the table
        // depends on that table.
        return GameState.getInstance().nameTable.nameOf(index);
    }
}

/*
 * Resolves an image index to its name through the shared game state's name table.
 */
package app.village.image;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

public final class ImageLookup extends Actor {
   
    public static Text lookupImage(final int imageIndex) {
        return GameState.getInstance().nameTable.nameOf(imageIndex);
    }
}

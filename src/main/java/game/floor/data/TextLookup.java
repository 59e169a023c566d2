/*
 * Returns the text for an id from the shared GameState name table.
 */
package game.floor.data;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class TextLookup extends Actor {
   public static Text textById(int id) {
      return GameState.getInstance().nameTable.nameOf(id);
   }
}

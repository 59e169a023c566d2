/*
 * Looks up the text for a numeric id in the shared game state's name table.
 */
package app.gem.slot;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class StringLookup extends Actor {
   public static Text nameOf(int id) {
      Text name = GameState.getInstance().nameTable.nameOf(id);
      return name;
   }
}

/*
 * Resolves a numeric string id to display text through the shared name table.
 */
package pets;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class GameKeys extends Actor {
   public static Text lookupString(int id) {
      return GameState.getInstance().nameTable.nameOf(id);
   }
}

/*
 * Looks up a name by id in the shared GameState's name table.
 */
package app.config;

import engine.Actor;
import app.mathutil.Text;

public final class NameResolver extends Actor {
   public static Text nameOf(int id) {
      return GameState.getInstance().nameTable.nameOf(id);
   }
}

/*
 * Exposes one static lookup that returns the entry at a given index of the shared game state's
 * name table.
 */
package app.condition;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class ConfigStringLookup extends Actor {
  public ConfigStringLookup() {
    super();
  }

  public static Text lookupConfig(int index) {
    return GameState.getInstance().nameTable.nameOf(index);
  }
}

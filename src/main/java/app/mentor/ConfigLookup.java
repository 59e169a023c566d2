/*
 * Resolves a numeric id to display text through the shared game state's name table.
 */
package app.mentor;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class ConfigLookup extends Actor {
  public static Text getConfigItem(int id) {
    return GameState.getInstance().nameTable.nameOf(id);
  }
}

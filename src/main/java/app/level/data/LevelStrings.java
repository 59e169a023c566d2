/*
 * Turns a numeric cost code into display text by looking it up in the shared GameState name table.
 */
package app.level.data;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

public final class LevelStrings extends Actor
{
  public LevelStrings()
  {
  }

  static public Text formatGemCost(int c)
  {
    GameState state;

    state = GameState.getInstance();
    return state.nameTable.nameOf(c);
  }

}

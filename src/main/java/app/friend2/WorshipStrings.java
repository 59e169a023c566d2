package app.friend2;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

// Resolves worship-system text IDs into Text values from the global
// text store.
public final class WorshipStrings extends Actor {
  // Returns the localized Text for the given text resource ID.
  public static Text getWorshipText(int textId) {
    GameState game = GameState.getInstance();
    return game.nameTable.nameOf(textId);
  }
}

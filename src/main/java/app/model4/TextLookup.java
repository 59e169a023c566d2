/*
 * Resolves an integer key to its Text through the shared GameState name table.
 */
package app.model4;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class TextLookup extends Actor {

	public static Text lookupText(int key) {
		GameState game = GameState.getInstance();
		return game.nameTable.nameOf(key);
	}
}

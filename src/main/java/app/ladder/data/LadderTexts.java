/*
 * Returns the text for an id from the name table of the shared GameState instance.
 */
package app.ladder.data;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class LadderTexts extends Actor {
	public static Text getText(int type) {
		GameState gs = GameState.getInstance();
		return gs.nameTable.nameOf(type);
	}
}

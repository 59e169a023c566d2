/*
 * Looks up display text by numeric id in the game state's name table.
 */
package village.state;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

public final class VillageText extends Actor {
	public static Text getText(int id) {
		GameState state = GameState.getInstance();
		return state.nameTable.nameOf(id);
	}
}

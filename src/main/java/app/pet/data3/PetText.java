/*
 * Looks up display text by numeric id through the shared game state's name table.
 */
package app.pet.data3;

import engine.Actor;
import app.mathutil.Text;
import app.config.GameState;

public final class PetText extends Actor {
	public static Text getText(int id) {
		GameState gs = GameState.getInstance();
		return gs.nameTable.nameOf(id);
	}
}

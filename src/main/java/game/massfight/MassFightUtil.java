package game.massfight;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class MassFightUtil extends Actor {
	/**
	 * Looks up a mass fight text by its id in the shared text table.
	 */
	public static Text getShopItem(int index) {
		GameState gameState = GameState.getInstance();
		return gameState.nameTable.nameOf(index);
	}
}

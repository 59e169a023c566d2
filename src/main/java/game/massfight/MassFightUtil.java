package game.massfight;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class MassFightUtil extends Actor {
	/**
	 * Looks up a shop description by index. The range of index is set by the shop's descriptions
	 * collection.
	 */
	public static Text getShopItem(int index) {
		GameState gameState = GameState.getInstance();
		return gameState.shop.descriptions.get(index);
	}
}

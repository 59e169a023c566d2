package app.session2;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

/** Looks up text resources by key */
public final class TextLookup extends Actor {
	/**
	 * Returns whatever the shared text table holds for the key.
	 */
	public static Text lookup(int textKey) {
		return GameState.getInstance().nameTable.nameOf(textKey);
	}
}

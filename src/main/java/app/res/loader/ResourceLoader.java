/*
 * Returns the name table entry for a resource id; nothing is loaded here.
 */
package app.res.loader;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class ResourceLoader extends Actor {
	public static Text loadSprite(int resId) {
		return GameState.getInstance().nameTable.nameOf(resId);
	}
}

/*
 * Keeps startup bookkeeping: a start/stop count, a splash timer, an action queue, and the session
 * context held in GameState, which verifySession replaces and reports whenever the new context
 * differs.
 */
package language;

import app.config.GameState;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;

public final class StartupState extends Actor{

	@Override
	public final void setRunning(boolean flag) {
		// Each start or stop moves loadingCount by one and restarts splashTimer from zero.
		if (flag) {
			loadingCount++;
		} else {
			loadingCount--;
		}
		splashTimer = 0;
	}

	public final boolean verifySession(Text newContext) {
		boolean changed = false;
		if (game.context == null && newContext == null) {
			return changed;
		}
		// A null on only one side counts as a change, so the stored context can be set to null
		// here.
		changed = (game.context == null)
				|| (newContext == null)
				|| (!game.context.matches(newContext));
		if (changed) {
			game.context = newContext;
		}
		return changed;
	}

	public int loadingCount;
	public int splashTimer;
	public GameState game = (GameState) primary;
	public Sprite splashSprite = null;
	public ObjectList actionQueue = null;

	public StartupState() {
		actionQueue = new ObjectList();
	}
}

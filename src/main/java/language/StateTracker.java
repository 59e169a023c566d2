package language;

import app.config.GameState;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.sprite.Sprite;

public final class StateTracker extends Actor{

	@Override
	public final void setRunning(boolean flag) {
		// Each start or stop moves depth by one and restarts count from zero.
		if (flag) {
			depth++;
		} else {
			depth--;
		}
		count = 0;
	}

	/**
	 * Returns true only when the context really changes; two nulls or equal text leave it
	 * untouched.
	 */
	public final boolean setContext(Text newContext) {
		boolean changed = false;
		if (gameState.context == null && newContext == null) {
			return changed;
		}
		changed = (gameState.context == null)
				|| (newContext == null)
				|| (!gameState.context.equalsStr(newContext));
		if (changed) {
			gameState.context = newContext;
		}
		return changed;
	}

	public int depth;
	public int count;
	public GameState gameState = (GameState) primary;
	public Sprite cache = null;
	public ObjectList view = null;

	public StateTracker() {
		view = new ObjectList();
	}
}

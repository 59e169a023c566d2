package app.condition.mission;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * A mission: its goals (ConditionParser), and whether one of them advanced since it was shown.
 */
public final class Mission extends Actor {

	public ObjectList goals = new ObjectList();
	public boolean changed;

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}
}

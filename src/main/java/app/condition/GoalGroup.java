package app.condition;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * A group of quest goals (ConditionParser); changed once one of them advanced.
 */
public final class GoalGroup extends Actor {

	public ObjectList goals = new ObjectList();
	public boolean changed;
}

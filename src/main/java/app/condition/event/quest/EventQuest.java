package app.condition.event.quest;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * An event quest: its goals (ConditionParser).
 */
public final class EventQuest extends Actor {

	public ObjectList goals = new ObjectList();
}

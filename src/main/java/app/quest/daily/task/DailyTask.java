package app.quest.daily.task;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One daily task: its goals (ConditionParser entries).
 */
public final class DailyTask extends Actor {
    public ObjectList conditions = new ObjectList();
}

package app.quest.achievement;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One achievement: its goals (ConditionParser entries) and whether one of them has been reached.
 */
public final class Achievement extends Actor {
    public ObjectList conditions = new ObjectList();
    public boolean reached;

    public final void setReached(boolean reached) {
        this.reached = reached;
    }
}

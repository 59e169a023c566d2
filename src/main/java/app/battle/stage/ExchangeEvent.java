package app.battle.stage;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * The item-exchange event: the catalog of what can be exchanged (StageStats rows) and the
 * server time at which the event ends, which its screen counts down to.
 */
public final class ExchangeEvent extends Actor {
    public ObjectList catalog = new ObjectList();
    public int endTime;
}

package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * <p>
 * Task that is met once its trigger fires. After the first qualifying event
 * the goal stays met.
 * </p>
 */
public final class OnceGoal extends ConditionParser {

    /**
     * True once the trigger has fired; not saved by this goal
     */
    public boolean fired;

    public OnceGoal() {
        this.type = 140;
    }

    @Override
    public final void apply(JsonObject state) {
        // Once-only completion is not persisted by this goal
    }

    /**
     * @return true once the one-shot trigger has fired
     */
    @Override
    public final boolean isMet() {
        // fired is not restored by apply, so a fresh instance starts unfired.
        return this.fired;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the fixed label string from the config table.
     * </p>
     */
    @Override
    public final Text getRaw() {
        return ConfigStringLookup.lookupConfig(518097);
    }

    /**
     * <p>
     * Fires the one-shot trigger. Returns true if this was the first call,
     * setting the fired flag; returns false if the goal had already fired.
     * </p>
     */
    public final boolean trySetOnce() {
        // Later triggers return false so callers act only on the first one.
        if (this.fired) {
            return false;
        }
        this.fired = true;
        return true;
    }
}

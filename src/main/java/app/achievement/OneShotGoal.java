/*
 * A flag goal set by markDone and reported by isMet. apply ignores its data and getTarget returns
 * null, so done exists only in memory.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

public final class OneShotGoal extends ConditionParser {
    public boolean done;

    public OneShotGoal() {
        this.type = 30;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        return this.done;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        return ConfigStringLookup.lookupConfig(518110);
    }

    /**
     * Returns true only on the first call that sets done.
     */
    public final boolean markDone() {
        if (!this.done) {
            this.done = true;
            return true;
        }
        return false;
    }
}

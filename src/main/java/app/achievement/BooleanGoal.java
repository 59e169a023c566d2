package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * <p>
 * Task that is met when a single boolean flag is set. Covers simple
 * yes/no achievements that do not require counting.
 * </p>
 */
public final class BooleanGoal extends ConditionParser {

    /**
     * True once the flag has been set; not saved by this goal
     */
    public boolean done;

    public BooleanGoal() {
        this.type = 120;
    }

    @Override
    public final void apply(JsonObject state) {
        // Boolean completion is not persisted by this goal
    }

    /**
     * @return true once the boolean flag has been set
     */
    @Override
    public final boolean isMet() {
        // done is only set from outside; apply never restores it, so it resets on a fresh
        // instance.
        return this.done;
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
        // Fixed label with no placeholders or progress numbers.
        return ConfigStringLookup.lookupConfig(518096);
    }
}

/*
 * A condition that is never met: isMet always returns false, it keeps and saves no state, and
 * getRaw returns a fixed config text.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

public final class NeverGoal extends ConditionParser {
    public NeverGoal() {
        this.type = 1000;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        return false;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        return ConfigStringLookup.lookupConfig(518102);
    }
}

/*
 * A one-time boolean goal: its done flag is loaded from and saved under the "done" key, reported
 * by isMet, and set by markDone.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

public final class FlagGoal extends ConditionParser {
    public boolean done;

    public FlagGoal() {
        this.type = 215;
    }

    @Override
    public final void apply(JsonObject data) {
        this.done = data.getBoolean(new Text("done"));
    }

    @Override
    public final boolean isMet() {
        return this.done;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject obj = new JsonObject();
        obj.put(new Text("done"), this.done);
        return obj;
    }

    @Override
    public final Text getRaw() {
        return ConfigStringLookup.lookupConfig(518099);
    }

    /**
     * Returns true only on the call that flips done from false to true; later calls return false,
     * so a caller can react exactly once.
     */
    public final boolean markDone() {
        if (!this.done) {
            this.done = true;
            return true;
        }
        return false;
    }
}

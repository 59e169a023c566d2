/*
 * Tracks a counter against a target: apply restores progress from the "totalCount" key, and
 * addProgress raises it by a caller-given step without passing target. isMet compares progress
 * with target, getTarget writes progress back under the same key, and getRaw fills a looked-up
 * template with progress and then target.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class AddableCountGoal extends ConditionParser {
    public int target;
    public int progress;

    public AddableCountGoal() {
        // Each goal subclass sets its own type code in its constructor.
        this.type = 230;
    }

    @Override
    public final void apply(JsonObject data) {
        this.progress = data.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isMet() {
        return this.progress >= this.target;
    }

    /**
     * Returns false and changes nothing once progress has reached target; otherwise adds n and
     * clamps, e.g. target 10, progress 8, n 5 gives 10 and true.
     */
    public final boolean addProgress(int n) {
        if (this.progress < this.target) {
            this.progress += n;
            if (this.progress > this.target) {
                this.progress = this.target;
            }
            return true;
        }
        return false;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject obj = new JsonObject();
        obj.put(new Text("totalCount"), this.progress);
        return obj;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518101);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }
}

/*
 * Counts single steps toward a target: apply restores progress from "totalCount", advance adds one
 * until target is reached, and isMet reports progress >= target. getTarget saves progress under
 * the same key, and getRaw substitutes progress and target into a config template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class CountGoal extends ConditionParser {
    public int target;
    public int progress;

    public CountGoal() {
        this.type = 0;
    }

    @Override
    public final void apply(JsonObject data) {
        this.progress = data.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isMet() {
        return this.progress >= this.target;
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
        Text tmpText = ConfigStringLookup.lookupConfig(518100);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }

    /**
     * Returns false and leaves progress unchanged once it has reached target; e.g. target 3,
     * progress 2 becomes 3 and returns true, and a further call returns false.
     */
    public final boolean advance() {
        if (this.progress < this.target) {
            ++this.progress;
            if (this.progress > this.target) {
                this.progress = this.target;
            }
            return true;
        }
        return false;
    }
}

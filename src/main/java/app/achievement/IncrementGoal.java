/*
 * Keeps a counter toward target that callers raise by arbitrary amounts. progress is restored from
 * and saved under "totalCount", isMet checks progress >= target, and getRaw shows progress and
 * target through a config template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class IncrementGoal extends ConditionParser {
    public int target;
    public int progress;

    public IncrementGoal() {
        this.type = 270;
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
     * Only adds while below target, then clamps; e.g. target 20, progress 18, n 4 stores 20 and
     * returns true, and any later call returns false.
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
        Text tmpText = ConfigStringLookup.lookupConfig(518115);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }
}

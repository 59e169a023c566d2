/*
 * Counts toward target one step at a time. progress is restored from and saved under "totalCount",
 * advance stops at target, isMet checks progress >= target, and getRaw renders progress and target
 * through a config template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ResourceCountGoal extends ConditionParser {
    public int target;
    public int progress;

    public ResourceCountGoal() {
        this.type = 240;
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
        Text tmpText = ConfigStringLookup.lookupConfig(518105);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }

    /**
     * true means progress moved; e.g. target 4, progress 3 becomes 4, and the next call returns
     * false without change.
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

/*
 * Tracks a score-style counter toward target. apply and getTarget move progress in and out under
 * "totalCount", advance adds one while below target, isMet checks progress >= target, and getRaw
 * fills progress and then target into a template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ScoreGoal extends ConditionParser {
    public int target;
    public int progress;

    public ScoreGoal() {
        this.type = 260;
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
        Text tmpText = ConfigStringLookup.lookupConfig(518083);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }

    /**
     * Once progress equals target this returns false and leaves the value alone; e.g. target 1:
     * the first call returns true, later calls return false.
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

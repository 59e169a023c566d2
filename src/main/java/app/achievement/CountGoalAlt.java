/*
 * Keeps a one-step counter toward target, loaded from and saved under "totalCount". advance moves
 * it forward, isMet checks progress >= target, and getRaw shows both numbers through a config
 * template; it matches the other count goals except for its type code and template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class CountGoalAlt extends ConditionParser {
    public int target;
    public int progress;

    public CountGoalAlt() {
        this.type = 190;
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
        Text tmpText = ConfigStringLookup.lookupConfig(518095);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }

    /**
     * A step happens only while progress is below target, so the result tells the caller whether
     * anything changed; e.g. target 5, progress 5 returns false.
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

/*
 * Counts toward target, with progress restored from and saved under "totalCount". When optional is
 * set, advanceOptional only steps if the caller passes toggled as true. getRaw chooses one of two
 * templates by optional before filling in progress and target.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ToggleableCountGoal extends ConditionParser {
    public int target;
    public int progress;
    public boolean optional;

    public ToggleableCountGoal() {
        this.type = 10;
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

    public final boolean advanceOptional(boolean toggled) {
        // Steps when the goal is not optional or the caller passes toggled; e.g. optional true
        // with toggled false returns false without change, while optional false always tries to
        // step.
        if (!this.optional || toggled) {
            // Even when allowed, a full counter returns false; e.g. target 3 and progress 3 gives
            // false.
            if (this.progress < this.target) {
                ++this.progress;
                if (this.progress > this.target) {
                    this.progress = this.target;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = this.optional ? ConfigStringLookup.lookupConfig(518081) : ConfigStringLookup.lookupConfig(518117);
        Text tmpText2 = Text.valueOf(this.progress);
        tmpText = tmpText.replace(game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder1, tmpText2);
    }
}

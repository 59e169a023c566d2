/*
 * Holds a limit that starts at 2000000000 and can only be lowered; the goal is met once progress
 * is at least limit. Nothing is loaded or saved.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class MinimumGoal extends ConditionParser {
    public int progress;
    public int limit;

    public MinimumGoal() {
        this.type = 20;
        this.limit = 2000000000;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        return this.limit <= this.progress;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * Lowers limit only while the goal is unmet and candidate is smaller; e.g. limit 500, progress
     * 100, candidate 300 stores 300 and returns true, while candidate 600 returns false.
     */
    public final boolean lowerLimit(int candidate) {
        if (this.limit > this.progress && this.limit > candidate) {
            this.limit = candidate;
            return true;
        }
        return false;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518113);
        Text tmpText2 = Text.valueOf(this.progress);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}

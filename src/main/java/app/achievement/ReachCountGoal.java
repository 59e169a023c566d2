/*
 * Compares progress with target, but apply does not load them and getTarget does not save them, so
 * both must be set directly on the fields. getRaw shows only target.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ReachCountGoal extends ConditionParser {
    /**
     * Both fields default to 0, so a new instance is already met until target is set.
     */
    public int target;
    public int progress;

    public ReachCountGoal() {
        this.type = 280;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        return this.progress >= this.target;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518111);
        Text tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}

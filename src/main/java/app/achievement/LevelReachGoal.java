/*
 * A level goal with no saved state: apply ignores its input and getTarget returns null, so the
 * result depends only on the current GameState. getRaw shows only target, not the current level.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Compares target against game.getLevel(), read live on each check.
 */
public final class LevelReachGoal extends ConditionParser {
    public int target;

    public LevelReachGoal() {
        this.type = 400;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        // Met when the player level equals or exceeds target.
        return game.getLevel() >= this.target;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        // Only placeholder0 is filled; e.g. target 20 yields the template with 20 in that
        // position.
        Text tmpText = ConfigStringLookup.lookupConfig(518093);
        Text tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}

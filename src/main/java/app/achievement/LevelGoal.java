/*
 * Compares the player's level with target, reading it through player.getLevel() on each call.
 * apply and getTarget store nothing, and getRaw fills both the current level and target into a
 * template.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class LevelGoal extends ConditionParser {
    public int target;
    public GameState game = (GameState)LevelGoal.EMPTY;

    public LevelGoal() {
        this.type = 200;
        // The singleton is captured at construction, so later checks use this GameState instance.
        this.game = GameState.getInstance();
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        return this.game.player.getLevel() >= this.target;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        int level = this.game.player.getLevel();
        Text tmpText = ConfigStringLookup.lookupConfig(518109);
        Text tmpText2 = Text.valueOf(level);
        tmpText = tmpText.replace(this.game.placeholder0, tmpText2);
        tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(this.game.placeholder1, tmpText2);
    }
}

/*
 * A goal met when the player's attribute at index 12 is at least target, read live on each isMet
 * call. No state is loaded or saved, and getRaw shows target alone.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class SkillLevelGoal extends ConditionParser {
    public int target;

    public SkillLevelGoal() {
        this.type = 500;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        // E.g. target 5 with the attribute at 4 is unmet; once the attribute reaches 5, the goal
        // is met without any call on this object.
        int skillLevel = game.player.attributes.get(12);
        return skillLevel >= this.target;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518103);
        Text tmpText2 = Text.valueOf(this.target);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}

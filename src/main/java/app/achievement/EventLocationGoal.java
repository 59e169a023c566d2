/*
 * A goal met when classifyId appears in either the active or the paused guide entries of the
 * shared GameState. It keeps no progress, so apply does nothing and getTarget returns null.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.condition.GuideController;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class EventLocationGoal extends ConditionParser {
    public int classifyId;

    public EventLocationGoal() {
        this.type = 251;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        // The paused list is searched only when the id is not found in the active entries, because
        // || short-circuits.
        return GuideController.containsId(game.guide.entries, this.classifyId) || GuideController.containsId(game.guide.pausedEntries, this.classifyId);
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518085);
        Text tmpText2 = Text.valueOf(this.classifyId);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}

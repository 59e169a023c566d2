/*
 * A condition with no state of its own: isMet reads storyFinished from the shared GameState on
 * every call, apply ignores its data, getTarget returns null so nothing is saved, and getRaw
 * returns a fixed label.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ConditionalFlagGoal extends ConditionParser {
    public ConditionalFlagGoal() {
        this.type = 700;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        return game.storyFinished;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        return game.texts.strings.conditionLabel;
    }
}

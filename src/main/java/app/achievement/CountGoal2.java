package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks the value of the pet bag counter. Displays as a progress
 * indicator (e.g., "5/10").
 * </p>
 */
public final class CountGoal2 extends ConditionParser {

    /**
     * Required count to complete this goal
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) CountGoal2.initialState;

    public CountGoal2() {
        this.game = GameState.getInstance();
        this.type = 65;
    }

    @Override
    public final void apply(JsonObject state) {
        // Count is derived directly from game.petData.petBag.counter
    }

    /**
     * @return true if the pet bag counter has reached the required count
     */
    @Override
    public final boolean isMet() {
        // Read live on each call, so progress can drop if the counter falls.
        return this.game.petData.pets.getActiveCount() >= this.required;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label followed by "current/required".
     * </p>
     */
    @Override
    public final Text getRaw() {
        int current = this.game.petData.pets.getActiveCount();
        Text text = ConfigStringLookup.lookupConfig(518086);
        // Numbers are appended straight after the label with no separator, e.g. label + "5/10".
        text = text.append(current);
        text = text.append("/");
        text = text.append(this.required);
        return text;
    }
}

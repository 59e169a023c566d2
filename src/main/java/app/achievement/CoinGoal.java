package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks the coin total stored in the pet state. Displays as a
 * progress indicator (e.g., "50000/100000").
 * </p>
 */
public final class CoinGoal extends ConditionParser {

    /**
     * Required coin count to complete this goal
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) CoinGoal.initialState;

    public CoinGoal() {
        this.game = GameState.getInstance();
        this.type = 165;
    }

    @Override
    public final void apply(JsonObject state) {
        // Coin count is derived directly from game.petState.coinTotal
    }

    /**
     * @return true if the coin total has reached or exceeded the required amount
     */
    @Override
    public final boolean isMet() {
        // Read live from pet state; nothing is saved by this goal.
        return this.game.player.attributes.get(3) >= this.required;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label with the first placeholder replaced by the
     * current coin total and the second by the required amount.
     * </p>
     */
    @Override
    public final Text getRaw() {
        Text text = ConfigStringLookup.lookupConfig(518084);
        // The current total can be shown above required, since it is not clamped.
        Text current = Text.valueOf(this.game.player.attributes.get(3));
        Text req = Text.valueOf(this.required);
        text = text.replace(this.game.placeholder1, current);
        text = text.replace(this.game.placeholder2, req);
        return text;
    }
}

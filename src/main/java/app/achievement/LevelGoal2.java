package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;

/**
 * <p>
 * Task that tracks how many entries the account item store holds, requiring
 * a minimum number of them.
 * </p>
 */
public final class LevelGoal2 extends ConditionParser {

    /**
     * Minimum number of entries required to complete this goal
     */
    public int requiredLevel;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) LevelGoal2.initialState;

    public LevelGoal2() {
        this.game = GameState.getInstance();
        this.type = 80;
    }

    /**
     * <p>
     * Counts entries in the account item store and returns the count capped
     * at requiredLevel.
     * </p>
     */
    private int countItems() {
        // Counts every entry in the store regardless of its contents.
        int count = AppState.getInstance().itemStore.records.views.size();
        // Capped so the label never shows more than requiredLevel.
        if (count > this.requiredLevel)
            count = this.requiredLevel;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // Item count is derived from live AppState, not stored per-goal
    }

    /**
     * @return true if the account item store contains at least requiredLevel entries
     */
    @Override
    public final boolean isMet() {
        return this.countItems() >= this.requiredLevel;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label with the first placeholder replaced by the
     * current count and the second by the required count.
     * </p>
     */
    @Override
    public final Text getRaw() {
        int current = this.countItems();
        Text text = ConfigStringLookup.lookupConfig(518080);
        Text currentText = Text.valueOf(current);
        Text requiredText = Text.valueOf(this.requiredLevel);
        // Both numbers go into placeholders rather than being appended, unlike the count-style
        // goals.
        text = text.replace(this.game.placeholder1, currentText);
        text = text.replace(this.game.placeholder2, requiredText);
        return text;
    }
}

package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that is met when the player's pet reaches a minimum rank.
 * </p>
 */
public final class RankGoal extends ConditionParser {

    /**
     * Minimum rank required to complete this goal
     */
    public int minRank;

    public RankGoal() {
        this.type = 41;
    }

    @Override
    public final void apply(JsonObject state) {
        // Rank is read directly from GameState.petState
    }

    /**
     * @return true if the player's pet rank is at or above minRank
     */
    @Override
    public final boolean isMet() {
        GameState gameState = GameState.getInstance();
        // Status slot 7 holds the rank; the goal is met once it reaches minRank.
        return gameState.player.attributes.get(7) >= this.minRank;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label for this goal with minRank substituted.
     * </p>
     */
    @Override
    public final Text getRaw() {
        GameState gameState = GameState.getInstance();
        // Only the first placeholder is filled; any other placeholder in the label stays as
        // written.
        Text text = ConfigStringLookup.lookupConfig(518090);
        Text rank = Text.valueOf(this.minRank);
        text = text.replace(gameState.placeholder1, rank);
        return text;
    }
}

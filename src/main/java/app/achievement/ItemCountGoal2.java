package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import game.village.model.LandNames;
import game.village.model.LandObject;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks how many buildings of a given type have reached a minimum
 * level. Displays as a progress indicator (e.g., "3/5").
 * </p>
 */
public final class ItemCountGoal2 extends ConditionParser {

    /**
     * Building type ID to check; a negative value means any building
     */
    public int typeId;

    /**
     * Minimum level each building must reach
     */
    public int threshold;

    /**
     * Maximum progress count (goal target)
     */
    public int maxCount;

    /**
     * Game state; first taken from the shared initial state, then replaced by
     * the current instance in the constructor
     */
    public GameState game = (GameState) ItemCountGoal2.initialState;

    /**
     * The field initializer runs first, so game briefly holds the shared initial state before this
     * line replaces it.
     */
    public ItemCountGoal2() {
        this.game = GameState.getInstance();
        this.type = 40;
    }

    /**
     * <p>
     * Counts buildings meeting the minimum level requirement and returns the
     * count clamped to maxCount.
     * </p>
     */
    private int countMatching() {
        int count = 0;
        int size = this.game.buildingsCache.cells.size();
        for (int i = 0; i < size; i++) {
            LandObject building = (LandObject) this.game.buildingsCache
                    .cells.get(i);
            // A negative typeId skips the type check, so every building counts toward progress.
            if (this.typeId < 0) {
                if (building.getMaxLevel() >= this.threshold)
                    count++;
            } else {
                if (building.type.index == this.typeId
                        && building.getMaxLevel() >= this.threshold)
                    count++;
            }
        }
        // Clamping keeps the shown progress at or below the target, e.g. 7 matches with maxCount 5
        // displays "5/5".
        if (count > this.maxCount)
            count = this.maxCount;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // Building count progress is derived from live game state, not stored
    }

    /**
     * @return true if at least maxCount buildings have reached the threshold
     *         level
     */
    @Override
    public final boolean isMet() {
        // Because countMatching clamps to maxCount, this is true exactly when at least maxCount
        // buildings qualify; with maxCount 0 or less it is always true.
        return this.countMatching() >= this.maxCount;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns "&lt;label&gt; &lt;current&gt;/&lt;max&gt;" where the label has
     * its first placeholder replaced with the minimum level threshold and its
     * second with the building name (or a generic name when typeId is
     * negative).
     * </p>
     */
    @Override
    public final Text getRaw() {
        // Count first so the progress numbers match the same building list the label describes.
        int count = this.countMatching();
        Text text = ConfigStringLookup.lookupConfig(518098);
        Text level = Text.valueOf(this.threshold);
        text = text.replace(this.game.placeholder1, level);
        Text name;
        if (this.typeId < 0) {
            name = LandNames.lookupName(69225);
        } else {
            name = this.game.nameTable.getName(this.typeId,
                    this.game.mapView.language);
        }
        text = text.replace(this.game.placeholder2, name);
        // The separator makes the suffix read as " current/max", e.g. " 3/5".
        text = text.append(" ");
        text = text.append(count);
        text = text.append("/");
        text = text.append(this.maxCount);
        return text;
    }
}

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
 * Task that tracks how many buildings have reached a minimum level
 * (typeId &gt;= 0 filters to a specific building type; typeId &lt; 0 counts
 * all buildings whose type is in [2000,3000)).
 * Displays as a progress indicator (e.g., "3/5").
 * </p>
 */
public final class RangeCountGoal extends ConditionParser {

    /**
     * Building type ID to check; a negative value means any building in range
     * [2000,3000)
     */
    public int typeId;

    /**
     * Minimum level each building must reach
     */
    public int minValue;

    /**
     * Maximum count (goal target)
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) RangeCountGoal.initialState;

    public RangeCountGoal() {
        this.game = GameState.getInstance();
        this.type = 130;
    }

    /**
     * <p>
     * Counts buildings meeting the minimum level requirement and returns the
     * clamped count. When typeId &lt; 0, only buildings whose type is in
     * [2000, 3000) are counted.
     * </p>
     */
    private int countInRange() {
        int count = 0;
        int size = this.game.buildingsCache.cells.size();
        for (int i = 0; i < size; i++) {
            LandObject object = (LandObject) this.game.buildingsCache.cells
                    .get(i);
            if (this.typeId < 0) {
                // Without a type filter only types 2000 to 2999 count, e.g. 2500 counts and 3000
                // does not.
                int objectType = object.type.index;
                if (objectType >= 2000 && objectType < 3000
                        && object.getMaxLevel() >= this.minValue)
                    count++;
            } else {
                if (object.type.index == this.typeId
                        && object.getMaxLevel() >= this.minValue)
                    count++;
            }
        }
        // Clamped to required so the display never exceeds the target.
        if (count > this.required)
            count = this.required;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // No stored progress — count derived from live building cache
    }

    /**
     * @return true if at least required buildings have reached the minimum level
     */
    @Override
    public final boolean isMet() {
        // Because the count is clamped, this holds exactly when at least required buildings
        // qualify.
        return this.countInRange() >= this.required;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns "&lt;label&gt; &lt;current&gt;/&lt;max&gt;" where the label has
     * its first placeholder replaced with the minimum level and its second
     * with the building name (or a generic name when typeId is negative).
     * </p>
     */
    @Override
    public final Text getRaw() {
        int current = this.countInRange();
        Text text = ConfigStringLookup.lookupConfig(518098);
        Text level = Text.valueOf(this.minValue);
        text = text.replace(this.game.placeholder1, level);
        Text name;
        if (this.typeId < 0) {
            // Generic name used when no building type is set.
            name = LandNames.lookupName(69236);
        } else {
            name = this.game.nameTable.getName(this.typeId,
                    this.game.mapView.language);
        }
        text = text.replace(this.game.placeholder2, name);
        text = text.append(" ");
        text = text.append(current);
        text = text.append("/");
        text = text.append(this.required);
        return text;
    }
}

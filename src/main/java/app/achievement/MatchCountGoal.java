package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import game.gem.Gem;
import app.model2.MessageLookup;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks how many gems in the heat list have reached a minimum level.
 * </p>
 */
public final class MatchCountGoal extends ConditionParser {

    /**
     * Gem type ID to check; a negative value means any gem type
     */
    public int typeId;

    /**
     * Minimum gem level each gem must reach
     */
    public int minValue;

    /**
     * Maximum count (goal target)
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) MatchCountGoal.initialState;

    public MatchCountGoal() {
        this.game = GameState.getInstance();
        this.type = 90;
    }

    /**
     * <p>
     * Counts gems in the heat list meeting the minimum level requirement and
     * returns the clamped count.
     * </p>
     */
    private int countMatching() {
        int count = 0;
        // The list is taken once; counting walks that snapshot.
        ObjectList gems = this.game.gems.collectGems();
        int size = gems.size();
        for (int i = 0; i < size; i++) {
            Gem gem = (Gem) gems.get(i);
            // A negative typeId skips the type check, so any gem at the minimum level counts.
            if (this.typeId < 0) {
                if (gem.level >= this.minValue)
                    count++;
            } else {
                if (gem.getDefinition().id == this.typeId
                        && gem.level >= this.minValue)
                    count++;
            }
        }
        // Clamped so isMet and the "current/required" display never exceed required.
        if (count > this.required)
            count = this.required;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // Gem count is derived from live game state, not stored per-goal
    }

    /**
     * @return true if at least required gems have reached the minimum level
     */
    @Override
    public final boolean isMet() {
        return this.countMatching() >= this.required;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns "&lt;label&gt; &lt;current&gt;/&lt;max&gt;" where the label has
     * its first placeholder replaced with the minimum level and its second
     * with the gem name (or a generic name when typeId is negative).
     * </p>
     */
    @Override
    public final Text getRaw() {
        int current = this.countMatching();
        // Shares its label with the building-count goals; only the substituted name differs.
        Text text = ConfigStringLookup.lookupConfig(518098);
        Text level = Text.valueOf(this.minValue);
        text = text.replace(this.game.placeholder1, level);
        Text name;
        if (this.typeId < 0) {
            // Generic name used when no gem type is set.
            name = MessageLookup.getMessage(438897);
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

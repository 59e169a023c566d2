package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import game.gem.Gem;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that counts how many gems in the heat list belong to a specific gem group.
 * </p>
 */
public final class NthMatchGoal extends ConditionParser {

    /**
     * Gem group ID to count
     */
    public int typeId;

    /**
     * Maximum count (goal target)
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) NthMatchGoal.initialState;

    public NthMatchGoal() {
        this.game = GameState.getInstance();
        this.type = 100;
    }

    /**
     * <p>
     * Counts gems in the heat list whose group equals typeId and returns the
     * clamped count.
     * </p>
     */
    private int countMatching() {
        int count = 0;
        ObjectList gems = this.game.gems.collectGems();
        int size = gems.size();
        for (int i = 0; i < size; i++) {
            Gem gem = (Gem) gems.get(i);
            // Only the group matters here; gem level is not checked.
            if (gem.getDefinition().id == this.typeId)
                count++;
        }
        // With required 3 and 5 matching gems, the count reported is 3.
        if (count > this.required)
            count = this.required;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // No stored progress — count derived from live gem list
    }

    /**
     * @return true if at least required gems belong to the target group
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
     * Returns the localized label with its three placeholders replaced by
     * typeId, the current count and required.
     * </p>
     */
    @Override
    public final Text getRaw() {
        int count = this.countMatching();
        Text text = ConfigStringLookup.lookupConfig(518094);
        // The raw group ID number, not a name, fills the first placeholder.
        Text typeStr = Text.valueOf(this.typeId);
        text = text.replace(this.game.placeholder1, typeStr);
        Text countStr = Text.valueOf(count);
        text = text.replace(this.game.placeholder2, countStr);
        Text reqStr = Text.valueOf(this.required);
        // The label uses three placeholders; replacing them out of order would mislabel the
        // numbers.
        text = text.replace(this.game.placeholder3, reqStr);
        return text;
    }
}

package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.model2.Pet;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.config.NameResolver;

/**
 * <p>
 * Task that counts how many pets in the pet bag meet a minimum level requirement,
 * optionally filtered to a specific pet template type.
 * </p>
 */
public final class ListCountGoal extends ConditionParser {

    /**
     * Pet template ID to count; a negative value means any pet type
     */
    public int typeId;

    /**
     * Minimum pet level each pet must reach
     */
    public int minValue;

    /**
     * Maximum count (goal target)
     */
    public int required;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) ListCountGoal.initialState;

    public ListCountGoal() {
        this.game = GameState.getInstance();
        this.type = 170;
    }

    /**
     * <p>
     * Counts pets in the player's pet bag meeting the minimum level requirement
     * and optional type filter, returning the clamped count.
     * </p>
     */
    private int countMatching() {
        int count = 0;
        int size = this.game.petData.pets.activePets.views.size();
        for (int i = 0; i < size; i++) {
            Pet pet = (Pet) this.game.petData.pets.activePets.getView(i);
            // A negative typeId accepts any pet template.
            if (this.typeId < 0) {
                if (pet.getLevel() >= this.minValue)
                    count++;
            } else {
                if (pet.template.id == this.typeId
                        && pet.getLevel() >= this.minValue)
                    count++;
            }
        }
        // Clamped so progress stops at required.
        if (count > this.required)
            count = this.required;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // No stored progress — count derived from live game state
    }

    /**
     * @return true if at least required pets meet the minimum level requirement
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
     * Returns "&lt;label&gt; &lt;current&gt;/&lt;max&gt;" where the label
     * is "$1 " when minValue &lt;= 0 and otherwise the localized label with
     * the minimum level substituted; its second placeholder is replaced with
     * the pet type name (or a generic name when typeId is negative).
     * </p>
     */
    @Override
    public final Text getRaw() {
        int current = this.countMatching();
        Text labelText;
        // With no level requirement the level text is left out; "$1 " is used instead, and the
        // name replacement below works only if that matches placeholder2.
        if (this.minValue <= 0) {
            labelText = new Text("$1 ");
        } else {
            Text text = ConfigStringLookup.lookupConfig(518098);
            Text level = Text.valueOf(this.minValue);
            labelText = text.replace(this.game.placeholder1, level);
        }
        Text name;
        if (this.typeId < 0) {
            // Generic name used when no pet type is set.
            name = NameResolver.nameOf(22015);
        } else {
            name = this.game.nameTable.getName(this.typeId,
                    this.game.mapView.language);
        }
        labelText = labelText.replace(this.game.placeholder2, name);
        // Suffix reads " current/required", e.g. " 2/4".
        labelText = labelText.append(" ");
        labelText = labelText.append(current);
        labelText = labelText.append("/");
        labelText = labelText.append(this.required);
        return labelText;
    }
}

package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks a running total of a specific event (type + sub-type
 * pair). Progress is saved under the key "totalCount".
 * </p>
 */
public final class PairTotalGoal extends ConditionParser {

    /**
     * Event type to match.
     */
    public int typeId;

    /**
     * Event sub-type within the type to match.
     */
    public int subType;

    /**
     * Number of matching events required to complete this goal.
     */
    public int required;

    /**
     * Current accumulated event count, clamped to required.
     */
    public int totalCount;

    /**
     * Game state; replaced by the current instance in the constructor.
     */
    public GameState game = (GameState) PairTotalGoal.initialState;

    public PairTotalGoal() {
        this.type = 160;
        this.game = GameState.getInstance();
    }

    /**
     * <p>
     * Restores totalCount from the saved state object.
     * </p>
     */
    @Override
    public final void apply(JsonObject state) {
        // Only the count is restored; typeId, subType and required stay as configured.
        this.totalCount = state.getInt(new Text("totalCount"));
    }

    /**
     * @return true when totalCount has reached or exceeded required
     */
    @Override
    public final boolean isMet() {
        return this.totalCount >= this.required;
    }

    /**
     * <p>
     * Adds num to totalCount if the goal is not yet met and eventTypeId and
     * eventSubType match this goal's typeId and subType. Clamps to required.
     * </p>
     */
    public final boolean addCount(int eventTypeId, int eventSubType, int num) {
        // Once met, further events are ignored.
        if (this.totalCount >= this.required) {
            return false;
        }
        // Both typeId and subType must match; there is no wildcard value.
        if (this.typeId != eventTypeId) {
            return false;
        }
        if (this.subType != eventSubType) {
            return false;
        }
        // num is added unchecked; a negative num lowers the count.
        this.totalCount += num;
        // Large batches are trimmed, e.g. 8 + 5 with required 10 stores 10.
        if (this.totalCount > this.required) {
            this.totalCount = this.required;
        }
        return true;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject data = new JsonObject();
        data.put(new Text("totalCount"), this.totalCount);
        return data;
    }

    /**
     * <p>
     * Returns the localized label with its placeholders replaced by the
     * sub-type name, the current count and required.
     * </p>
     */
    @Override
    public final Text getRaw() {
        // Only the sub-type is named in the label; typeId is not shown.
        Text eventName = this.game.nameTable.getName(this.subType,
                this.game.mapView.language);
        Text text = ConfigStringLookup.lookupConfig(518092);
        Text countText = Text.valueOf(this.totalCount);
        Text reqText = Text.valueOf(this.required);
        text = text.replace(this.game.placeholder1, eventName);
        text = text.replace(this.game.placeholder2, countText);
        text = text.replace(this.game.placeholder3, reqText);
        return text;
    }
}

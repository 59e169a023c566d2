package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks a running total of events, optionally filtered to a
 * specific type. Progress is saved under the key "totalCount".
 * </p>
 */
public final class TotalGoal extends ConditionParser {

    /**
     * Type filter; a negative value counts events of any type, otherwise only
     * events with a matching ID are counted.
     */
    public int typeId;

    /**
     * Number of events required to complete this goal.
     */
    public int target;

    /**
     * Current accumulated event count, clamped to {@code target}.
     */
    public int totalCount;

    /**
     * Game state; replaced by the current instance in the constructor.
     */
    public GameState game = (GameState) TotalGoal.initialState;

    public TotalGoal() {
        this.type = 70;
        this.game = GameState.getInstance();
    }

    /**
     * <p>
     * Restores totalCount from the saved state object.
     * </p>
     */
    @Override
    public final void apply(JsonObject state) {
        // Only totalCount is restored; typeId and target stay as configured.
        this.totalCount = state.getInt(new Text("totalCount"));
    }

    /**
     * @return true when totalCount has reached or exceeded target
     */
    @Override
    public final boolean isMet() {
        return this.totalCount >= this.target;
    }

    /**
     * <p>
     * Increments totalCount by one if the goal is not yet met and, when typeId
     * is &gt;= 0, eventTypeId matches typeId. Clamps to target on overflow.
     * </p>
     */
    public final boolean addProgress(int eventTypeId) {
        // Once met, further events are ignored so the count stays at target.
        if (this.totalCount >= this.target) {
            return false;
        }
        // A negative typeId accepts every event type.
        if (this.typeId >= 0 && this.typeId != eventTypeId) {
            return false;
        }
        this.totalCount++;
        // Counting one at a time, this only trims when totalCount was already above target, such
        // as a larger value restored by apply.
        if (this.totalCount > this.target) {
            this.totalCount = this.target;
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
     * Returns a Text combining a prefix label and "currentCount/target" for
     * display.
     * </p>
     */
    @Override
    public final Text getRaw() {
        Text text;
        // With no type filter, a fixed label stands in for the type name.
        if (this.typeId < 0) {
            text = ConfigStringLookup.lookupConfig(518091);
        } else {
            Text name = this.game.nameTable.getName(this.typeId,
                    this.game.mapView.language);
            text = name;
        }
        text = text.append(" ");
        text = text.append(this.totalCount);
        text = text.append("/");
        text = text.append(this.target);
        return text;
    }
}

package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.gift.GiftCounter;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that tracks the gift counter's count for one slot ID. Displays as a
 * progress indicator (e.g., "3/5").
 * </p>
 */
public final class SlotGoal extends ConditionParser {

    /**
     * Slot/gift category ID to track
     */
    public int slotId;

    /**
     * Maximum slot count (goal target)
     */
    public int maxSlots;

    /**
     * Game state; replaced by the current instance in the constructor
     */
    public GameState game = (GameState) SlotGoal.initialState;

    public SlotGoal() {
        this.game = GameState.getInstance();
        this.type = 110;
    }

    /**
     * <p>
     * Queries the gift counter for the current slot count and returns it
     * clamped to maxSlots.
     * </p>
     */
    private int countLimited() {
        int count = this.game.giftCounter.getCount(this.slotId);
        // Clamped so the display stops at maxSlots.
        if (count > this.maxSlots)
            count = this.maxSlots;
        return count;
    }

    @Override
    public final void apply(JsonObject state) {
        // Slot count is derived from giftCounter, not stored per-goal
    }

    /**
     * @return true if the gift counter reports at least maxSlots for this slot
     */
    @Override
    public final boolean isMet() {
        return this.countLimited() >= this.maxSlots;
    }

    /**
     * <p>
     * Returns the matching gift for this slot ID, or -1 if the goal is
     * already met.
     * </p>
     */
    public final int slotIndex() {
        // -1 marks a met goal so callers do not look for another gift.
        if (this.isMet())
            return -1;
        GiftCounter giftCounter = this.game.giftCounter;
        // findMatchingGift is static; the local giftCounter is not used for the call.
        return GiftCounter.findTileForItem(this.slotId);
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label with the slot's display name substituted,
     * followed by " current/max".
     * </p>
     */
    @Override
    public final Text getRaw() {
        // The slot ID is looked up as a name in the same table as other type IDs.
        Text name = this.game.nameTable.getName(this.slotId,
                this.game.mapView.language);
        int count = this.countLimited();
        Text text = ConfigStringLookup.lookupConfig(518116);
        text = text.replace(this.game.placeholder1, name);
        text = text.append(" ");
        text = text.append(count);
        text = text.append("/");
        text = text.append(this.maxSlots);
        return text;
    }
}

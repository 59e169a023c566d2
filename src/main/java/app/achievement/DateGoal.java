package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.json.JsonObject;
import app.mathutil.Text;

import app.config.GameState;

/**
 * <p>
 * Task that tracks consecutive days of play. Progress is saved under the
 * keys "firstDate" and "lastDate".
 * </p>
 */
public final class DateGoal extends ConditionParser {

    /**
     * Timestamp of the first day of the current streak, saved under
     * "firstDate". Updated by {@link #advanceDays()}.
     */
    public int firstDate;

    /**
     * Timestamp of the start of the most recently processed day, saved under
     * "lastDate". Updated by {@link #advanceDays()}.
     */
    public int lastDate;

    /**
     * Number of consecutive days required to complete this goal.
     */
    public int maxDays;

    /**
     * Elapsed day count derived as {@code (lastDate - firstDate) / 86400},
     * clamped to maxDays. Not saved; recomputed by {@link #advanceDays()}.
     */
    public int elapsedDays;

    public DateGoal() {
        this.type = 150;
    }

    /**
     * <p>
     * Restores firstDate and lastDate from the saved state object.
     * </p>
     */
    @Override
    public final void apply(JsonObject state) {
        // Both saved timestamps are restored, but elapsedDays is not; it stays 0 until advanceDays
        // runs.
        this.firstDate = state.getInt(new Text("firstDate"));
        this.lastDate = state.getInt(new Text("lastDate"));
    }

    /**
     * @return true when elapsedDays has reached or exceeded maxDays
     */
    @Override
    public final boolean isMet() {
        return this.elapsedDays >= this.maxDays;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject data = new JsonObject();
        data.put(new Text("firstDate"), this.firstDate);
        data.put(new Text("lastDate"), this.lastDate);
        return data;
    }

    /**
     * <p>
     * Returns the localized label with the first placeholder replaced by the
     * elapsed days and the second by the required days.
     * </p>
     */
    @Override
    public final Text getRaw() {
        GameState gameState = GameState.getInstance();
        Text text = ConfigStringLookup.lookupConfig(518106);
        Text cur = Text.valueOf(this.elapsedDays);
        Text max = Text.valueOf(this.maxDays);
        text = text.replace(gameState.placeholder1, cur);
        text = text.replace(gameState.placeholder2, max);
        return text;
    }

    /**
     * <p>
     * Advances the consecutive-day counter from the day clock.
     * If elapsedDays is already at maxDays, returns false without changes.
     * Otherwise computes the current day index and the last recorded day
     * index, both shifted by the hour offset from {@code TimeUtil}; if more
     * than one day has passed since the last record, the streak restarts at
     * the current day. Updates elapsedDays, clamped to maxDays, and returns
     * true.
     * </p>
     */
    public final boolean advanceDays() {
        // A finished streak is left unchanged and reported as not advanced.
        if (this.elapsedDays >= this.maxDays) {
            return false;
        }
        GameState gameState = GameState.getInstance();
        int now = gameState.clock.now();
        int dayEnd = gameState.dayEndTime;
        // The shifted time is turned into a day index; for example a total of 172800 seconds gives
        // day 2.
        int currentDay = (dayEnd + now * 3600) / 86400;
        // lastDay uses the same shift as currentDay so the two can be compared.
        int lastDay = (now * 3600 + this.lastDate) / 86400;
        // lastDate is snapped to the start of the current day, in seconds.
        this.lastDate = currentDay * 24 * 3600;
        // A gap of more than one day breaks the streak; the same day or the next day keeps it.
        if (currentDay > lastDay + 1) {
            this.firstDate = this.lastDate;
        }
        // Days are counted between two day starts, e.g. a lastDate 172800 greater than firstDate
        // gives 2.
        this.elapsedDays = (this.lastDate - this.firstDate) / 86400;
        if (this.elapsedDays > this.maxDays) {
            this.elapsedDays = this.maxDays;
        }
        return true;
    }
}

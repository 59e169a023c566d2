package m.village;

import app.config.GameState;
import app.mathutil.IntList;

/**
 * Daily reset timer.
 *
 * <p>Tracks the next reset time, taken from the configured list of
 * times of day.
 */
public final class DailyTimer {

    public int nextReset;
    public int resetCount;
    public int resetHour;
    public int resetMinute;
    public IntList resetTimes;

    /**
     * Check whether a daily reset is due.
     *
     * <p>Once the server time reaches the next reset, it moves on to the
     * first configured time of today that is still ahead, or to tomorrow's
     * first one if all have passed. Returns true if the server time has
     * reached the next reset, or if the clock is past the next reset.
     */
    public final boolean isResetDue() {
        // Always false while the village config is disabled, and nextReset is then left as it is.
        GameState gs = GameState.getInstance();
        if (!gs.villageConfig.enabled) return false;

        boolean due = false;
        if (gs.serverTime >= this.nextReset) {
            due = true;
            // Start of the current UTC day, for example 90000 gives 86400.
            int dayStart = (gs.serverTime / 86400) * 86400;

            // Works on a copy so the configured times of day are not shifted by dayStart.
            IntList times = new IntList();
            int tLen = gs.buildingLimits.dailyTimer.resetTimes.values.length;
            for (int i = 0; i < tLen; i++) {
                times.add(gs.buildingLimits.dailyTimer.resetTimes.values[i]);
            }
            int timesLen = times.values.length;
            for (int i = 0; i < timesLen; i++) {
                int base = times.values[i];
                times.values[i] = base + dayStart;
            }
            // Takes the first time still ahead in list order, so the configured times are expected
            // in ascending order.
            for (int i = 0; i < timesLen; i++) {
                int t = times.values[i];
                if (t > gs.serverTime) {
                    this.nextReset = t;
                    break;
                }
            }
            // No time is left today, so it moves to tomorrow's first time; this reads values[0]
            // and fails on an empty list.
            if (gs.serverTime >= this.nextReset) {
                this.nextReset = times.values[0] + 86400;
            }
        }
        // Uses the clock rather than the server time, and strictly greater, so being exactly at
        // nextReset is not due.
        if (gs.clock.now() > this.nextReset) {
            due = true;
        }
        return due;
    }
}

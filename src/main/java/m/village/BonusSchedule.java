/*
 * Sums per-day bonus amounts over a span of days. The player's attribute 10 is the current day,
 * and each day uses the first BonusRange in list order whose bounds hold.
 */
package m.village;

import app.config.GameState;
import app.mathutil.ObjectList;
import engine.Actor;

public final class BonusSchedule extends Actor {

    public ObjectList bonusRanges = null;

    public BonusSchedule() {
        this.bonusRanges = new ObjectList();
    }

    /**
     * Sums the amounts of the ranges matching each of the next numDays
     * steps after the current value.
     */
    public final int sumBonus(int numDays) {
        GameState gs = GameState.getInstance();
        int daysLeft = numDays;
        // Days are counted from the day after this value, so the checked day number is the current
        // day plus d plus 1.
        int currentDay = gs.player.attributes.get(10);
        int result = 0;
        int d = 0;
        while (d < daysLeft) {
            int dayIndex = d + currentDay;
            BonusRange entry = null;
            int count = this.bonusRanges.size();
            for (int i = 0; i < count; ++i) {
                BonusRange r = (BonusRange)this.bonusRanges.get(i);
                int dayNum = dayIndex + 1;
                // The first range whose bounds hold wins, and a max of 0 means no upper bound. For
                // example, with current day 3, ranges {1..4 gives 10} and {5..open gives 20}, and
                // numDays 2, days 4 and 5 give 10 + 20 = 30. Every checked day must match some
                // range, or entry stays null when its amount is read.
                if (dayNum < r.min || dayNum > r.max && r.max != 0) continue;
                entry = r;
                break;
            }
            result += entry.amount;
            ++d;
        }
        return result;
    }
}

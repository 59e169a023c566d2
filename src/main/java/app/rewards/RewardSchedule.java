/*
 * Holds the daily reward event. load builds one RewardEntry per event day from server JSON, and
 * findTodaysEntry returns the entry whose day window contains the clock's current second.
 * VillageScene reads the entries to show and send claims.
 */
package app.rewards;

import app.config.GameState;
import engine.Actor;
import app.dailybonus.RewardEntry;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RewardSchedule extends Actor {

    public GameState game = (GameState) pn;
    /**
     * This is true when the server sent an empty file string, and VillageScene then sends act
     * "new" instead of "update". ClaimResultHandler clears it after a successful claim.
     */
    public boolean claimed;
    public int days;
    public ObjectList entries = null;
    public int amount;

    public RewardSchedule() {
        this.game = GameState.getInstance();
        this.entries = new ObjectList();
    }

    public final RewardEntry findTodaysEntry() {
        int now = this.game.clock.now();
        int slotIndex = 0;
        // Each event day covers 86400 seconds, counted from a fixed start second.
        for (int i = 0; i < this.game.rewardSchedule.days; i++) {
            // Day i spans dayStart to dayStart + 86399. A time before the first day or after the
            // last one gives null.
            int dayStart = 1360425600 + (i * 86400);
            if (now >= dayStart && now <= dayStart + 86400 - 1) {
                slotIndex = i;
                return (RewardEntry) entries.get(slotIndex);
            }
        }
        return null;
    }

    public final void load(JsonObject json) {
        int daysClaimed = 0;
        Text key1;

        if (json != null) {
            this.entries.clear();
            Text key0 = new Text();
            key0.value = "amt";

            this.amount = json.getInt(key0);
            key0.value = "days";
            this.days = json.getInt(key0);
            key0.value = "file";
            key1 = json.getText(key0);
            ObjectList parts = new ObjectList();

            // An empty file string means no claims are stored, so every entry starts unclaimed.
            if (key1.length() == 0) {
                claimed = true;

                daysClaimed = 0;
            } else {
                parts = key1.split('|');
                daysClaimed = parts.size();
            }
            for (int i = 0; i < days; i++) {
                RewardEntry bonusListItem = new RewardEntry();

                bonusListItem.amount = amount;
                bonusListItem.index = i;
                entries.add(bonusListItem);

                if (i < daysClaimed) {
                    // Each part is parsed with Integer.parseInt, so a non-numeric part throws
                    // NumberFormatException. For example, file "1|0" with days 4 sets days 0 and 1
                    // from the parts and leaves days 2 and 3 unclaimed.
                    bonusListItem.claimed = MathUtil.equal(Integer.parseInt(((Text) parts.get(i)).value), 1);

                } else {
                    bonusListItem.claimed = false;
                }
            }
        }

    }
}

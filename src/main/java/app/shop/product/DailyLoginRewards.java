/*
 * Keeps the currency packs and the daily login reward days. It finds the reward for the current
 * day from the player's registration time and the clock, and it rebuilds the pack list from a JSON
 * array.
 */
package app.shop.product;

import app.config.GameState;

import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.village.state.VillageCounters;

import m.as.a.RewardDay;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

// Daily rewards and currency packs
public final class DailyLoginRewards extends Actor {
    public ObjectList packs = null;
    public ObjectList days = null;

    public DailyLoginRewards() {
        packs = new ObjectList();
        days = new ObjectList();
    }

    // Day index counts whole days between the start time and now, shifted by the time zone.
    public final RewardDay findTodayReward() {
        int count = this.days.size();
        if (count > 0) {
            GameState state = GameState.getInstance();
            // Example: offset 8, register time 0 and now 172800 give start day 28800/86400 = 0 and
            // day index 201600/86400 = 2.
            int startDay = (state.player.registerDate + state.timeZoneOffset * 3600) / 86400;
            int dayIndex = (state.clock.now() + state.timeZoneOffset * 3600) / 86400 - startDay;
            if (dayIndex < count) {
                // The scan reads the first count entries of the game state's loginRewards days for
                // the first one whose day equals dayIndex; null results when none matches or when
                // dayIndex is at or past count.
                for (int i = 0; i < count; i++) {
                    RewardDay reward = (RewardDay) state.loginRewards.days.get(i);
                    if (reward.day == dayIndex) {
                        return reward;
                    }
                }
            }
        }
        return null;
    }

    // Each pack is inserted at the front of the list.
    public final boolean loadPacks(JsonArray array) {
        // The list is emptied even when the array is null, and false is then returned; an array of
        // A, B, C leaves packs as C, B, A.
        packs.clear();
        if (array != null) {
            int size = array.items.size();
            for (int i = 0; i < size; i++) {
                JsonObject json = array.getObject(i);
                VillageCounters pack = new VillageCounters();
                Text key = new Text("num");
                int num = json.getInt(key);
                pack.stats.set(0, num);
                key.value = "FBPrice";
                int price = json.getInt(key);
                pack.stats.set(1, price);
                packs.insert(0, pack);
            }
            return true;
        }
        return false;
    }
}

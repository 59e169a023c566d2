/*
 * Holds the daily reward schedule parsed from a server JSON object: the reward entries from the
 * "wreward" section and the player's progress from the "mywreward" section. parseRewards fills
 * rewardList with one RewardItem per array entry. It then reads the claimed-day count and the
 * start time and derives canClaim from the game clock. The reward pages read days, startTime,
 * rewardList and canClaim through the shared game state.
 */
package app.reward.data;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RewardInfo extends Actor {
    /**
     * Created empty in the constructor and reused. parseRewards clears it before refilling, so
     * repeated responses do not append duplicates.
     */
    public ObjectList rewardList = null;
    /**
     * Count of days already claimed. The cells compare it with each item's index, and RewardPage
     * uses it as the index of the next reward to claim.
     */
    public int days;
    public boolean canClaim;
    public int startTime;

    public RewardInfo() {
        this.rewardList = new ObjectList();
    }

    public final void parseRewards(JsonObject data) {
        Text key = new Text("wreward");
        if(data.has(key)) {
            JsonObject section = data.getObject(key);
            if(section != null) {
                JsonArray rewards = section.getArray(new Text("rewards"));
                // Cleared only when a "wreward" section is present, so a response without that
                // section keeps the previous list.
                this.rewardList.clear();
                int count = rewards.items.size();

                for(int i = 0; i < count; ++i) {
                    JsonObject entry = rewards.getObject(i);
                    RewardItem item = new RewardItem();
                    // Records the entry's position, which the cells compare with days and with the
                    // number of elapsed days.
                    item.index = i;
                    Text moneyKey = new Text("money");
                    if(entry.has(moneyKey)) {
                        // Type codes are 0 for money, 2 for reputation and 1 for FBMoney. An entry
                        // with none of these keys is still added, with type and amount left at
                        // their default 0.
                        item.type = 0;
                        item.amount = entry.getInt(moneyKey);
                    } else {
                        Text reputationKey = new Text("reputation");
                        if(entry.has(reputationKey)) {
                            item.type = 2;
                            item.amount = entry.getInt(reputationKey);
                        } else {
                            Text fbMoneyKey = new Text("FBMoney");
                            if(entry.has(fbMoneyKey)) {
                                item.type = 1;
                                item.amount = entry.getInt(fbMoneyKey);
                            }
                        }
                    }

                    this.rewardList.add(item);
                }
            }
        }

        // The same key object is reused for the second section by changing its value.
        key.value = "mywreward";
        if(data.has(key)) {
            JsonObject section = data.getObject(key);
            if(section != null) {
                Text field = new Text("days");
                if(section.has(field)) {
                    this.days = section.getInt(field);
                }

                field.value = "startTime";
                if(section.has(field)) {
                    this.startTime = section.getInt(field);
                }

                // canClaim is recomputed only when a mywreward section is present. days and
                // startTime keep their earlier values when their keys are absent.
                GameState state = GameState.getInstance();
                // Claimable until startTime plus the given number of days
                int endTime = this.startTime + this.days * 3600 * 24;
                // Example: startTime 1000 and days 3 give endTime 1000 + 259200 = 260200. canClaim
                // stays true up to and including now == 260200 and becomes false after that.
                if(state.clock.now() > endTime) {
                    this.canClaim = false;
                } else {
                    this.canClaim = true;
                }
            }
        }
    }
}

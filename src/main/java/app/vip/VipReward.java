/*
 * Reads VIP data from JSON objects. loadEntry builds a VipLevelEntry from the level, the reward
 * string and the description; loadStatus sets rewardReady from the reward status. Both methods
 * always return true.
 */
package app.vip;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class VipReward extends Actor {

    public VipLevelEntry entry;
    public boolean rewardReady;

    public VipReward() {
    }

    /**
     * Replaces any earlier entry; the reward string is split on '|' into the "type:value" items
     * that RewardList reads.
     */
    public final boolean loadEntry(JsonObject obj) {
        this.entry = new VipLevelEntry();
        VipLevelEntry entry = this.entry;
        Text vipLevel = new Text("VipLevel");
        entry.level = obj.getInt(vipLevel);
        entry.rewards = new RewardList();
        entry.rewards.items = obj.getText(new Text("reward")).split('|');
        // The key object is reused with a new value to read the description.
        vipLevel.value = "Desc";
        entry.description = obj.getText(vipLevel);
        return true;
    }

    public final boolean loadStatus(JsonObject obj) {
        Text rewardStatus = new Text("rewardStatus");
        // Any nonzero status counts as ready: 1 or 2 set rewardReady, and 0 clears it.
        if (obj.getInt(rewardStatus) != 0) {
            this.rewardReady = true;
        } else {
            this.rewardReady = false;
        }
        return true;
    }

}

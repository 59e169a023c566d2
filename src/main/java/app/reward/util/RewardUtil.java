/*
 * Parses a reward response into the shared RewardInfo and always returns null.
 */
package app.reward.util;

import app.config.GameState;
import app.json.JsonObject;
import app.session.Response;

public final class RewardUtil {
    public static Response showReward(JsonObject data) {
        GameState.getInstance().rewardInfo.parseRewards(data);
        return null;
    }
}

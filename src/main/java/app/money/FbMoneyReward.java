package app.money;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;

/**
 * Applies the money and yellow amounts returned for an exchange request.
 */
public final class FbMoneyReward {

    /**
     * Adds the amounts from the response data of request 8200 to the player's stats.
     *
     * @return always null
     */
    public static Response applyReward(int i, JsonObject data) {
        // Only request 8200 changes the stats. Every other id leaves them untouched and still
        // returns null.
        switch (i) {
            case 8200:
                GameState g = GameState.getInstance();
                Text key = new Text("FBMoney");
                int money = data.getInt(key);
                // Stat 0 receives the "FBMoney" amount and stat 18 the "Yellow" amount. The key
                // object is reused for the second read.
                g.addGold(money);
                key.value = "Yellow";
                int yellow = data.getInt(key);
                g.player.attributes.set(18, g.player.attributes.get(18) + yellow);
                break;
        }
        return null;
    }
}

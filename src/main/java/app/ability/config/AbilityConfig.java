/*
 * Applies a server reply for command 8500 by storing its myRanking integer as the ranking id in
 * GameState; every command returns null.
 */
package app.ability.config;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;

public final class AbilityConfig {
    public static Response applyConfig(int cmd, JsonObject dto) {
        switch (cmd) {
        case 8500:
            GameState.getInstance().rankingData.rankingId =
                dto.getInt(new Text("myRanking"));
            return null;
        }
        return null;
    }
}

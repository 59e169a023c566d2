/*
 * Turns a server reply into a Response for an action id. A nonzero code in the reply gives null,
 * and only action 11000 gives an OwnerHolder holding the code and the whole reply.
 */
package app.village.factory;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;

public final class BuildingFactory {
    public static Response create(int actionId, JsonObject data) {
        GameState.getInstance();
        Text codeKey = new Text("code");
        int code = data.getInt(codeKey);
        if (code != 0) {
            return null;
        }
        switch (actionId) {
            case 11000: {
                OwnerHolder result = new OwnerHolder();
                result.code = data.getInt(codeKey);
                result.owner = data;
                return result;
            }
            default:
                return null;
        }
    }
}

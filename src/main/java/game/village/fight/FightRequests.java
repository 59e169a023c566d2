/*
 * Builds the request traffic for the village fight event. Two senders post JSON payloads through
 * the shared game session, each tagged with a request code, and buildFightRequest turns an
 * incoming payload for such a code into a response. For codes 10300, 10301 and 10303 it first
 * copies the "NewFight" object, when present and non-null, into the mass-fight timing; for codes
 * 10300 to 10302 it then returns an OwnerHolder carrying the code and the raw payload.
 */
package game.village.fight;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.json.JsonObject;

public final class FightRequests {
    /**
     * Any code outside 10300 to 10302 returns null. Code 10302 is wrapped without loading timing,
     * because the first switch has no case for it.
     */
    public static Response buildFightRequest(int type, JsonObject payload) {
        GameState gameState = GameState.getInstance();
        OwnerHolder result = null;
        Text key = new Text();
        switch(type) {
            case 10300:
                key.value = "NewFight";
                if(payload.has(key)) {
                    JsonObject data = payload.getObject(key);
                    if(data != null) {
                        gameState.massFight.loadTiming(data);
                    }
                }
                break;
            case 10301:
                key.value = "NewFight";
                if(payload.has(key)) {
                    JsonObject data = payload.getObject(key);
                    if(data != null) {
                        gameState.massFight.loadTiming(data);
                    }
                }
                break;
            case 10303:
                key.value = "NewFight";
                if(payload.has(key)) {
                    JsonObject data = payload.getObject(key);
                    if(data != null) {
                        gameState.massFight.loadTiming(data);
                    }
                }
                break;
        }
        // 10303 only applies the data and produces no response object
        switch(type) {
            case 10300:
            case 10301:
            case 10302:
                OwnerHolder owner = new OwnerHolder();
                result = owner;
                owner.code = type;
                result.owner = payload;
                break;
        }
        return result;
    }

    public static void requestJoin(BaseHandler handler, boolean review) {
        GameState gameState = GameState.getInstance();
        Text service = new Text("villagecp ");
        Text method = new Text("newfight");
        Text methodName = new Text("getnfInfo");

        JsonObject payload = new JsonObject();
        Text key = new Text();
        key.value = "canJoin";
        // The flag goes out as the integer 1 or 0 under "canJoin". The 10300 reply to this request
        // is what moves the battle screen on to its main view.
        payload.put(key, review ? 1 : 0);

        AppState appState = AppState.getInstance();
        gameState.session.send(appState.baseUrl, service, method, methodName, 10300, payload, false, true, true, handler);
    }

    public static void requestReview(BaseHandler handler, int reportId) {
        GameState gameState = GameState.getInstance();
        Text service = new Text("villagecp ");
        Text method = new Text("newfight");
        Text methodName = new Text("reviewReport");

        JsonObject payload = new JsonObject();
        Text key = new Text();
        key.value = "id";
        // Code 10302 tags this request, and buildFightRequest wraps its response without touching
        // the fight timing.
        payload.put(key, reportId);

        AppState appState = AppState.getInstance();
        gameState.session.send(appState.baseUrl, service, method, methodName, 10302, payload, false, true, true, handler);
    }
}

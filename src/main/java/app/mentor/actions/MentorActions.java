/*
 * Builds and sends the mentor requests of the villagecp service, and wraps their replies. Each
 * sender gets the GameState and AppState singletons, puts its arguments into a JsonObject and
 * passes service, method, action, a numeric request code and a handler to state.session.send.
 * buildRequest turns a reply code and its JSON into a Response, and for codes 10002, 10004 and
 * 10005 also hands the JSON to the mentor manager. Codes 10002 and 10003 are the ones the mentor
 * handlers switch on.
 */
package app.mentor.actions;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class MentorActions {
    /**
     * Returns an OwnerHolder tagged with code and carrying params for each listed code except
     * 10002. Any code not listed, such as 10008, leaves result at null, and null is returned.
     */
    public static Response buildRequest(int code, JsonObject params) {
        GameState state = GameState.getInstance();
        OwnerHolder result = null;
        Text key = new Text();
        switch (code) {
            case 10000: {
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            }
            case 10001:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10002: {
                // Applies the mentor-ship data with the flag true, unlike 10004 and 10005, which
                // pass false; no holder is built, so this code returns null.
                state.mentorManager.applyMentorData(params, true);
                break;
            }
            case 10003:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10004:
                // The data is applied before the holder is built, so the manager is updated even
                // if the caller ignores the returned value.
                state.mentorManager.applyMentorData(params, false);
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10005: {
                state.mentorManager.applyMentorData(params, false);
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            }
            case 10006:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10007:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            // 10009 and 10010 share this branch and are wrapped alike.
            case 10009:
            case 10010:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10011:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
            case 10012:
                result = new OwnerHolder();
                result.code = code;
                result.owner = params;
                break;
        }
        return result;
    }

    /**
     * Queries the player's current mentor-ship with an empty parameter object under code 10002,
     * which MentorEventHandler.onResponse handles. It is the only sender here whose first boolean
     * argument is false.
     */
    public static void sendSearchMaster(BaseHandler handler) {
        GameState state = GameState.getInstance();
        Text serviceName = new Text("villagecp");
        Text methodName = new Text("mentor");
        Text action = new Text("getMyMentorShip");
        JsonObject param = new JsonObject();
        AppState appState = AppState.getInstance();
        state.session.send(appState.baseUrl, serviceName, methodName, action, 10002, param, false, true, true, handler);
    }

    /**
     * 解散拜师关系
     */
    public static void sendDisengage(BaseHandler handler, int baishiId) {
        GameState state = GameState.getInstance();
        Text serviceName = new Text("villagecp");
        Text methodName = new Text("mentor");
        Text action = new Text("disengage");
        JsonObject param = new JsonObject();
        Text key = new Text();
        // The bond id goes under key "id", and the request uses code 10006.
        key.value = "id";
        param.put(key, baishiId);
        AppState appState = AppState.getInstance();
        state.session.send(appState.baseUrl, serviceName, methodName, action, 10006, param, true, true, true, handler);
    }

    /**
     * Asks to become the apprentice of mentorId on serverId, sending them as uIdM and sIdM under
     * code 10003, the code whose reply MentorResponseHandler handles.
     */
    public static void sendApprenticeRequest(BaseHandler handler, int mentorId, int serverId) {
        GameState state = GameState.getInstance();
        Text serviceName = new Text("villagecp");
        Text methodName = new Text("mentor");
        Text action = new Text("baishi");
        JsonObject param = new JsonObject();
        Text key = new Text();
        key.value = "uIdM";
        param.put(key, mentorId);
        key.value = "sIdM";
        param.put(key, serverId);
        AppState appState = AppState.getInstance();
        state.session.send(appState.baseUrl, serviceName, methodName, action, 10003, param, true, true, true, handler);
    }
}

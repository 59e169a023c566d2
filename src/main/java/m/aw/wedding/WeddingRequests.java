/*
 * Builds and sends the couple-related server requests and post-processes their replies. Each send
 * uses the app's baseUrl with "user" and "couple", an action name and a numeric request code. When
 * the reply's code field is 0, handleWeddingReply requests a PM sync for codes 9802, 9803, 9804,
 * 9806 and 9817. It clears the propose state first for 9806 and 9817 and stores the join-wedding
 * deltas for 9815. Every reply is then passed to loadSaveData.
 */
package m.aw.wedding;

import app.json.JsonObject;
import app.mathutil.Text;
import app.mathutil.DateTime;
import app.config.AppState;
import app.config.GameState;
import app.session2.Point2;
import app.session.BaseHandler;
import app.session.Response;

public final class WeddingRequests {

    public static Response handleWeddingReply(int requestId, JsonObject json) {
        GameState game = GameState.getInstance();
        Text attr = new Text("code");
        // Side effects below happen only for a reply whose code is 0; loadSaveData runs either
        // way.
        if (json.getInt(attr) == 0) {
            switch (requestId) {
                case 9802:
	                game.session.pmSync.requestNewPm();
	                break;
                case 9803:
                case 9804:
                    game.session.pmSync.requestNewPm();
                    break;
                // Propose state is cleared before the PM sync request.
                case 9806:
                case 9817:
                    game.weddingManager.clearProposeState();
	                game.session.pmSync.requestNewPm();
                    break;
                // requestJoinWedding sets weddingState to null before sending, so after this reply
                // it stays null when there is no user object. A present user gets a fresh Point2,
                // with px from YueLiDelta and py from repDelta, each left at its default when its
                // key is absent.
                case 9815: {
                    Text key = new Text("user");
                    if (json.has(key)) {
                        game.weddingManager.weddingState = new Point2();
                        JsonObject user = json.getObject(key);
                        // The same key Text is reused for each lookup by changing its value.
                        key.value = "YueLiDelta";
                        if (user.has(key)) {
                            game.weddingManager.weddingState.px = user.getInt(key);
                        }
                        key.value = "repDelta";
                        if (user.has(key)) {
                            game.weddingManager.weddingState.py = user.getInt(key);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        game.weddingManager.loadSaveData(json);
        // Always returns null.
        return null;
    }

    public static void requestJoinWedding(int chatId, BaseHandler handler) {
        GameState game = GameState.getInstance();
        game.weddingManager.weddingState = null;
        Text userType = new Text("user");
        Text coupleType = new Text("couple");
        Text action = new Text("partakeWedding");
        JsonObject params = new JsonObject();
        Text paramKey = new Text("cId");
        params.put(paramKey, chatId);
        AppState appState = AppState.getInstance();
		Text baseUrl = appState.baseUrl;
        game.session.send(baseUrl, userType, coupleType, action, 9815, params, true, true, true, handler);
    }

    public static void requestBeProposes(BaseHandler handler) {
        GameState game = GameState.getInstance();
        // Clearing first leaves the list empty while the 9812 request is outstanding.
        game.weddingManager.beProposeList.clear();
        Text userType = new Text("user");
        Text coupleType = new Text("couple");
        Text action = new Text("getBePropose");
        JsonObject params = new JsonObject();
        AppState appState = AppState.getInstance();
		Text baseUrl = appState.baseUrl;
        game.session.send(baseUrl, userType, coupleType, action, 9812, params, false, true, false, handler);
    }

    public static void requestCoupleInfo(BaseHandler handler, boolean showProgress) {
        GameState game = GameState.getInstance();
        Text userType = new Text("user");
        Text coupleType = new Text("couple");
        Text action = new Text("getInfo");
        JsonObject params = new JsonObject();
        AppState appState = AppState.getInstance();
		Text baseUrl = appState.baseUrl;
        // showProgress is passed straight through as the last send flag; the other senders fix
        // that flag themselves.
        game.session.send(baseUrl, userType, coupleType, action, 9805, params, false, true, showProgress, handler);
    }

    public static void requestWedding(int chatId, BaseHandler handler) {
        GameState game = GameState.getInstance();
        Text userType = new Text("user");
        Text coupleType = new Text("couple");
        Text action = new Text("getWedding");
        JsonObject params = new JsonObject();
        Text paramKey = new Text("cId");
        params.put(paramKey, chatId);
        AppState appState = AppState.getInstance();
		Text baseUrl = appState.baseUrl;
        game.session.send(baseUrl, userType, coupleType, action, 9816, params, false, true, true, handler);
    }

    public static void requestWeddingTimes(BaseHandler handler) {
        // A whole-hour offset converted to minutes, e.g. +8 gives 480, sent as timezone.
        int tzOffsetMinutes = DateTime.timezoneOffsetHours() * 60;
        GameState game = GameState.getInstance();
        Text userType = new Text("user");
        Text coupleType = new Text("couple");
        Text action = new Text("getWeddingTimes");
        JsonObject params = new JsonObject();
        Text paramKey = new Text("timezone");
        params.put(paramKey, tzOffsetMinutes);
        AppState appState = AppState.getInstance();
		Text baseUrl = appState.baseUrl;
        game.session.send(baseUrl, userType, coupleType, action, 9808, params, false, true, true, handler);
    }
}

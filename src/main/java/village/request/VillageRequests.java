/*
 * Routes ladder server replies by request code and sends the ladder search request. buildResult
 * passes replies for codes 11100, 11101, 11103 and 11104 to the shared ladder state and returns
 * null. For codes 11102 and 11105 to 11108 it returns an OwnerHolder whose status is the reply's
 * code field and whose owner is the whole reply. Any other code returns null.
 */
package village.request;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class VillageRequests {

    public static Response buildResult(int code, JsonObject response) {
        GameState state = GameState.getInstance();
        new Text();
        OwnerHolder result;

        // These are the codes the ladder screen and its callbacks give to session.send, e.g. 11100
        // for getMyLadder and 11105 for revenge.
        switch (code) {
            case 11100:
                state.ladder.handleResponse(response);
                break;
            case 11101:
                state.ladder.handleResponse(response);
                break;
            case 11102: {
                Text textKey = new Text("code");
                result = new OwnerHolder();
                result.status = response.getInt(textKey);
                result.owner = response;
                return result;
            }
            case 11103:
                state.ladder.handleResponse(response);
                break;
            case 11104:
                state.ladder.handleResponse(response);
                break;
            case 11105: {
                Text textKey = new Text("code");
                result = new OwnerHolder();
                result.status = response.getInt(textKey);
                result.owner = response;
                return result;
            }
            case 11106: {
                Text textKey = new Text("code");
                result = new OwnerHolder();
                result.status = response.getInt(textKey);
                result.owner = response;
                return result;
            }
            case 11107: {
                Text textKey = new Text("code");
                result = new OwnerHolder();
                result.status = response.getInt(textKey);
                result.owner = response;
                return result;
            }
            case 11108: {
                Text textKey = new Text("code");
                result = new OwnerHolder();
                result.status = response.getInt(textKey);
                result.owner = response;
                return result;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Sends the search action with an empty body and code 11101, so buildResult feeds the reply to
     * state.ladder.handleResponse; the caller's handler is passed along with the request.
     */
    public static void requestLadderSearch(BaseHandler handler) {
        GameState game = GameState.getInstance();

        Text moduleName = new Text("villagecp");
        Text serviceName = new Text("ladder");
        Text actionName = new Text("search");

        AppState config = AppState.getInstance();

        JsonObject body = new JsonObject();
        game.session.send(config.baseUrl, moduleName, serviceName, actionName,
                11101, body, true, true, true, handler);
    }
}

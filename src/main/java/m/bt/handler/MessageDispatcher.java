/*
 * Routes a command id to its handler. Ids 10700 and 10701 both feed the parameter object into the
 * shared invite state, any other id is ignored, and the returned response is always null.
 */
package m.bt.handler;

import app.config.GameState;
import app.json.JsonObject;
import app.session.Response;

public final class MessageDispatcher {
    public MessageDispatcher() {
    }

    public static Response dispatch(int cmdId, JsonObject param) {
        GameState game = GameState.getInstance();
        Response response = null;

        switch (cmdId) {
            case 10700:
                game.inviteInfo.readFrom(param);
                break;
            case 10701:
                game.inviteInfo.readFrom(param);
                break;
            default:
                break;
        }

        return response;
    }
}

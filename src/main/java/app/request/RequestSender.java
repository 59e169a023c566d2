/*
 * Hands a request object to the game state's csFight result handler and always returns null.
 */
package app.request;

import app.config.GameState;
import app.json.JsonObject;
import app.session.Response;

public final class RequestSender {

    public static Response sendRequest(JsonObject request) {
        GameState gameState = GameState.getInstance();
        gameState.csFight.handleResult(request);
        return null;
    }
}

/*
 * Applies meditation server replies to the shared game state, chosen by action code. Code 7400
 * reloads meditation progress from the myMeditation object. Codes 7401 and 7402 do the same and
 * also reload the player from the user object. Any other code is ignored, and every path returns
 * null.
 */
package m.ay.meditationaction;

import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.session.Response;

public final class MeditationPacketHandler {
    public static Response handleAction(int actionType, JsonObject payload) {
        Text key;
        JsonObject meditationData;

        switch (actionType) {
            case 7400:
                // Only progress is reloaded for 7400; the player is left unchanged.
                GameState.getInstance()
                    .meditation
                    .loadProgress(payload.getObject(new Text("myMeditation")));
                break;
            case 7401:
                GameState gameState = GameState.getInstance();
                key = new Text("myMeditation");
                meditationData = payload.getObject(key);
                gameState.meditation.loadProgress(meditationData);
                // The same key object is reused for the second lookup by changing its value.
                key.value = "user";
                meditationData = payload.getObject(key);
                gameState.player.loadFrom(meditationData, true);
                break;
            case 7402:
                gameState = GameState.getInstance();
                key = new Text("myMeditation");
                meditationData = payload.getObject(key);
                gameState.meditation.loadProgress(meditationData);
                key.value = "user";
                meditationData = payload.getObject(key);
                gameState.player.loadFrom(meditationData, true);
                break;
            default:
                break;
        }
        return null;
    }
}

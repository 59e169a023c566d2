/*
 * Static helpers that send gem commands to the server: each builds a JSON body, tags it with
 * module villagecp, group gem, a command name and a numeric request code, and posts it through the
 * GameState session to AppState's base URL. Upgrade, exchange, rig, solution and take differ only
 * in command, code and the parameters they add, and each returns nothing to its caller. wrapParams
 * separately wraps a JSON object as a Response held in an OwnerHolder.
 */
package m.ag.gem;

import app.json.JsonObject;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.session.Response;
import app.holder.OwnerHolder;

public final class GemActions
{
    public static Response wrapParams(JsonObject param)
    {
        OwnerHolder resp = new OwnerHolder();
        // Stores the given object as the holder's owner; nothing in it is read here.
        resp.owner = param;
        return resp;
    }

    public static void upgradeGem(int gemId)
    {
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text group = new Text("gem");
        Text command = new Text("upLvGem");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "myGemId";
        // The gem id goes out under myGemId; GemScene and VillageScene pass the gem's
        // equippedGemId.
        params.put(key, gemId);
        AppState app = AppState.getInstance();
        state.session.send(app.baseUrl, module, group, command, 9204, params, true, true, true, null);
    }

    public static void exchangeGems(int gemIdx1, int gemIdx2)
    {
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text group = new Text("gem");
        Text command = new Text("exchange");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "myGemId1";
        // Both ids go out together, as myGemId1 and myGemId2, in one request with code 9208.
        params.put(key, gemIdx1);
        key.value = "myGemId2";
        params.put(key, gemIdx2);
        AppState app = AppState.getInstance();
        state.session.send(app.baseUrl, module, group, command, 9208, params, true, true, true, null);
    }

    public static void equipGemToRig(int gemId, int pId, int index)
    {
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text group = new Text("gem");
        Text command = new Text("rig");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "myGemId";
        params.put(key, gemId);
        // Rigging sends the gem id, mypId and a slot index in one request.
        key.value = "mypId";
        params.put(key, pId);
        key.value = "index";
        params.put(key, index);
        AppState app = AppState.getInstance();
        state.session.send(app.baseUrl, module, group, command, 9206, params, true, true, true, null);
    }

    public static void applySolution(int solutionId)
    {
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text group = new Text("gem");
        Text command = new Text("solution");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "myGemId";
        // The solution id is sent under the myGemId key, the same key the other commands use for a
        // gem id.
        params.put(key, solutionId);
        AppState app = AppState.getInstance();
        state.session.send(app.baseUrl, module, group, command, 9205, params, true, true, true, null);
    }

    public static void takeGem(int gemId)
    {
        GameState state = GameState.getInstance();
        Text module = new Text("villagecp");
        Text group = new Text("gem");
        Text command = new Text("take");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "myGemId";
        params.put(key, gemId);
        AppState app = AppState.getInstance();
        state.session.send(app.baseUrl, module, group, command, 9207, params, true, true, true, null);
    }
}

/*
 * Builds and sends the mass fight requests and turns their replies into Response objects.
 * requestFightInfo and reviewReport post to the mfight module under codes 10800 and 10802.
 * buildCommand handles reply JSON by the same codes: it stores any MasterFight record into the
 * shared arena event in GameState and, for most codes, wraps the raw reply for the handler.
 */
package app.request2;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class FightRequests {

    /**
     * Returns null for 10803 and for unknown codes, so only 10800, 10801 and 10802 produce an
     * OwnerHolder whose owner is the whole reply object.
     */
    public static Response buildCommand(int cmd, JsonObject obj) {
        GameState gs = GameState.getInstance();
        OwnerHolder holder = null;
        Text key = new Text();
        switch (cmd) {
            // 10800 and 10801 both refresh the event record before wrapping; a reply without
            // MasterFight, or with it null, is still wrapped.
            case 10800:
                key.value = "MasterFight";
                if (obj.has(key)) {
                    JsonObject mf = obj.getObject(key);
                    if (mf != null)
                        gs.arenaEvent.loadRecord(mf);
                }
                holder = new OwnerHolder();
                holder.code = cmd;
                holder.owner = obj;
                break;
            case 10801:
                key.value = "MasterFight";
                if (obj.has(key)) {
                    JsonObject mf = obj.getObject(key);
                    if (mf != null)
                        gs.arenaEvent.loadRecord(mf);
                }
                holder = new OwnerHolder();
                holder.code = cmd;
                holder.owner = obj;
                break;
            // 10802 wraps the reply without touching the event record.
            case 10802:
                holder = new OwnerHolder();
                holder.code = cmd;
                holder.owner = obj;
                break;
            case 10803:
                // only refreshes the event record, no response object
                key.value = "MasterFight";
                if (obj.has(key)) {
                    JsonObject mf = obj.getObject(key);
                    if (mf != null)
                        gs.arenaEvent.loadRecord(mf);
                }
                break;
            default:
                break;
        }
        return holder;
    }

    public static void requestFightInfo(BaseHandler handler) {
        GameState gs = GameState.getInstance();
        Text nws = new Text("villagecp ");
        Text mod = new Text("mfight");
        Text act = new Text("getmfInfo");
        JsonObject obj = new JsonObject();
        Text key = new Text();
        // canJoin is always sent as 1.
        key.value = "canJoin";
        obj.put(key, 1);
        AppState state = AppState.getInstance();
        // 10800 is the code that buildCommand and VillageResponseHandler switch on for this reply.
        gs.session.send(state.baseUrl, nws, mod, act, 10800, obj, false, true, true, handler);
    }

    public static void reviewReport(BaseHandler handler, int reportId, boolean useMass) {
        GameState gs = GameState.getInstance();
        Text nws = new Text("villagecp ");
        Text mod = new Text("mfight");
        Text act = new Text("reviewReport");
        JsonObject obj = new JsonObject();
        Text key = new Text();
        key.value = "id";
        obj.put(key, reportId);
        // isMass is sent only when useMass is true; otherwise the key is absent rather than set to
        // 0.
        if (useMass) {
            key.value = "isMass";
            obj.put(key, 1);
        }
        AppState state = AppState.getInstance();
        gs.session.send(state.baseUrl, nws, mod, act, 10802, obj, false, true, true, handler);
    }
}

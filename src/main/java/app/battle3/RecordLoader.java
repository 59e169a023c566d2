/*
 * Handles the reply to the dungeon request MapScene sends. It reloads the player from the "user"
 * object, turns each "record" entry into a ResultData queued on the scene, refreshes the stage
 * scene and sets height to 1 so the scene's next runTasks starts showing results.
 */
package app.battle3;

import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import game.dungeon.stage.MapArea;

public final class RecordLoader extends BaseHandler {
    public MapScene scene;

    {
        // Scene taken from the static pn; MapScene replaces it with itself right after
        // construction.
        this.scene = (MapScene) RecordLoader.pn;
    }

    @Override
    public final void onResponse(Response resp) {
        OwnerHolder h = (OwnerHolder) resp;
        MapScene map = this.scene;

        // A fresh queue replaces the one made when the request was sent.
        map.queue = new ObjectList();
        GameState state = GameState.getInstance();

        Text key = new Text("user");
        JsonObject user = h.owner.getObject(key);
        state.player.loadFrom(user, true);

        key.value = "record";
        JsonArray records = h.owner.getArray(key);
        int count = records.items.size();

        for (int i = 0; i < count; i++) {
            JsonObject obj = records.getObject(i);

            ResultData rd = new ResultData();
            GameRecord.read(obj, rd);
            map.queue.add(rd);
        }

        StageScene battle = map.battle;
        battle.refreshStatus();

        map.height = 1;

        int mapId = Integer.parseInt(map.pending.item.dungeonId.value);

        // The result count is added to one of two counters, chosen by MapArea.isEliteId for this area id.
        if (MapArea.isEliteId(mapId)) {
            state.taskBoard.addProgress(state.taskBoard.dungeonHighKey, count);
        } else {
            state.taskBoard.addProgress(state.taskBoard.dungeonKey, count);
        }
    }

    @Override
    public final void onError(int uiId) {
    }
}

/*
 * Action of type 8 that stores a target grid cell under sendToGridX and sendToGridY. When run, it
 * queues two tasks on the current map: first a result task carrying that cell, the active village
 * scene and an effect actor taken from the pak cache, then a fade task. It is always enabled and
 * instant, not repeatable, and setActive does nothing.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;
import app.config.GameState;
import app.city.view.ActionCallback;
import app.city.view.VillageScene;
import app.ui.Group;
import app.ui.Widget;
import app.battle.task.ResultTask;
import app.battle.task.FadeTask;

public final class GridTeleportAction extends Action {  // grid teleport

    public int gridX, gridY;

    public GridTeleportAction() {
        type = 8;
    }

    @Override
    public JsonObject createRecord() {
        Text name = new Text();
        JsonObject data = new JsonObject();
        name.value = "sendToGridX";
        data.put(name, gridX);
        name.value = "sendToGridY";
        data.put(name, gridY);
        return data;
    }

    @Override
    public void applyRecord(JsonObject data) {
        // These keys must match the ones createRecord writes.
        Text name = new Text("sendToGridX");
        gridX = data.getInt(name);
        name.value = "sendToGridY";
        gridY = data.getInt(name);
    }

    @Override
    public Text getLabel() {
        return Text.valueOf(type);
    }

    @Override
    public void setActive(boolean arg) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void execute() {
        ActionCallback callback = new ActionCallback();
        callback.actionType = 44;
        ResultTask task = new ResultTask();
        int x = gridX, y = gridY;
        GameState game = GameState.getInstance();
        // The scene is the child of game.screens named by game.sceneName; the cast expects a
        // VillageScene and throws ClassCastException for any other type.
        task.scene = (VillageScene) Group.findChildAt(game.screens, game.sceneName, false);
        task.listener = callback;
        task.y = y;
        task.x = x;
        Text effectName = new Text("tmeffect_chuansong");
        task.actor = game.pakCache.getPakByName(effectName, null);
        // The result task is queued before the fade task, which is initialised with 255 and 0.
        Widget.addTask(Action.getCurrentMap(), task);
        FadeTask fade = new FadeTask();
        fade.init(255, 0);
        Widget.addTask(Action.getCurrentMap(), fade);
    }

    @Override
    public boolean isInstant() {
        return true;
    }
}

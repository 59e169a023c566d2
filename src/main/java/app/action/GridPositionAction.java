/*
 * Action of type 27 that holds a target grid cell, saves and restores it under the keys
 * sendToGridX and sendToGridY, and when run opens a game-screen menu with a callback of action
 * type 35. It is always enabled, instant and not repeatable, and setActive has no effect.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;
import app.city.view.ActionCallback;
import m.cc.b.game.GameScreen;

public final class GridPositionAction extends Action {

    public int gridX, gridY;

    public GridPositionAction() {
        type = 27;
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
        // These keys must match the ones createRecord writes, or the cell will not round-trip.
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
        callback.actionType = 35;
        // Only the callback is passed to the menu; gridX and gridY are not used here.
        new GameScreen().showMenu(callback);
    }

    @Override
    public boolean isInstant() {
        return true;
    }
}

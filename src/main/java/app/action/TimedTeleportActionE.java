/*
 * Action of type 26 that, when run, looks up the treasure stage for the owner's level and type 26.
 * It queues a box-effect task for that stage on the current map, with a callback of action type
 * 33. It saves no record data and is neither repeatable nor instant.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;
import app.config.GameState;
import app.core.SessionState;
import app.treasure.Stage;
import app.city.view.ActionCallback;
import app.battle.task.BoxEffectTask;
import app.ui.Widget;

public final class TimedTeleportActionE extends Action {

    public TimedTeleportActionE() {
        type = 26;
    }

    @Override
    public JsonObject createRecord() {
        return new JsonObject();
    }

    @Override
    public void applyRecord(JsonObject data) {
    }

    @Override
    public Text getLabel() {
        Stage stage = GameState.getInstance().treasure.findReward(owner.level.id, type);
        // Shows the stage's row index, negated when disabled: row 4 gives "4" or "-4".
        return Text.valueOf(isEnabled() ? stage.rowIndex : 0 - stage.rowIndex);
    }

    @Override
    public void setActive(boolean arg) {
        // True stores 0 and false stores 1; isEnabled counts any state at or below 0 as enabled.
        state = arg ? 0 : 1;
    }

    @Override
    public boolean isEnabled() {
        return state <= 0;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void execute() {
        Stage stage = GameState.getInstance().treasure.findReward(owner.level.id, type);
        ActionCallback callback = new ActionCallback();
        callback.actionType = 33;
        BoxEffectTask task = new BoxEffectTask();
        task.init(callback, stage);
        Widget.addTask(Action.getCurrentMap(), task);
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}

/*
 * Action of type 25 that keeps its enabled state in its own public disabled flag, not in the
 * inherited state field. Running it queues a boss-effect task on the current map, initialised with
 * a callback of action type 13 and the value 1. It is instant only while enabled, is never
 * repeatable and saves no record data.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;
import app.config.GameState;
import app.core.SessionState;
import app.treasure.Stage;
import app.city.view.ActionCallback;
import app.battle.task.BossEffectTask;
import app.mathutil.MathUtil;
import app.ui.Widget;

public final class DisabledToggleAction extends Action {

    public boolean disabled;

    public DisabledToggleAction() {
        type = 25;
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
        // The label is the row index of the treasure stage found for the owner's level and type
        // 25, negated when disabled: row 2 gives "2" or "-2".
        return Text.valueOf(isEnabled() ? stage.rowIndex : 0 - stage.rowIndex);
    }

    @Override
    public void setActive(boolean arg) {
        disabled = MathUtil.invert(arg);
    }

    @Override
    public boolean isEnabled() {
        return !disabled;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public void execute() {
        ActionCallback callback = new ActionCallback();
        callback.actionType = 13;
        BossEffectTask task = new BossEffectTask();
        task.init(callback, 1);
        Widget.addTask(Action.getCurrentMap(), task);
    }

    @Override
    public boolean isInstant() {
        return !disabled;
    }
}

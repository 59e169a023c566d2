/*
 * Action of type 5 that, on construction, draws one id from the tile types built for the current
 * grid level. When run, it creates an action of that id and executes it at once with this action's
 * owner. The drawn skillId is not written by createRecord, so the record does not carry the
 * choice.
 */
package app.action;

import app.mathutil.Text;
import app.mathutil.IntList;
import app.json.JsonObject;
import app.config.GameState;
import app.core.SessionState;
import app.treasure.Stage;

public final class SkillChoiceAction extends Action {  // runs an action whose type is picked at random on creation

    public int skillId;

    public SkillChoiceAction() {
        type = 5;
        GameState game = GameState.getInstance();
        IntList ids = game.treasure.buildTileTypes(game.treasure.grid.level.id);
        int count = ids.values.length;
        // The drawn value is used as an index into ids.values, so it must fall within the array's
        // length.
        int index = game.random.nextInt(0, count);
        skillId = ids.values[index];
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
        // The stage is looked up by skillId, not by type. For example, row 3 gives "3:5" when
        // enabled and "-3:5" when disabled.
        Stage stage = GameState.getInstance().treasure.findReward(owner.level.id, skillId);
        return Text.valueOf(isEnabled() ? stage.rowIndex : 0 - stage.rowIndex)
                .append(":").append(type);
    }

    @Override
    public void setActive(boolean arg) {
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
        Action action = Action.create(skillId, 1);
        action.owner = owner;
        action.execute();
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}

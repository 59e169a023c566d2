/*
 * Tile action for grid type 2 that queues a boss effect task on the current scene when executed.
 * Activation is kept in the blocked flag rather than in state, and both the label sign and the
 * instant check follow that flag.
 */
package app.action;

import app.battle.task.BossEffectTask;
import app.city.view.ActionCallback;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.treasure.Stage;
import app.ui.Widget;

public final class BlockedAttackAction extends Action {
	public boolean blocked;

	public BlockedAttackAction() {
		this.type = 2;
	}

	@Override
	public JsonObject createRecord() {
		return new JsonObject();
	}

	@Override
	public void applyRecord(JsonObject json) {
	}

	@Override
	public Text getLabel() {
		Stage stage = GameState.getInstance().treasure
				.findReward(owner.level.id, type);
		// The label is the reward stage's row index, negated while disabled: a row index of 4
		// reads "4" or "-4".
		return Text.valueOf(this.isEnabled() ? stage.rowIndex : 0 - stage.rowIndex);
	}

	@Override
	public void setActive(boolean b) {
		blocked = MathUtil.invert(b);
	}

	@Override
	public boolean isEnabled() {
		return !blocked;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void execute() {
		ActionCallback actionB = new ActionCallback();
		actionB.actionType = 14;

		  BossEffectTask task = new BossEffectTask();  
	      // Uses callback type 14 with mode 2; the grid type 3 variant passes 6 and 0 instead.
	      task.init(actionB, 2);
		  Widget.addTask(getCurrentMap(), task);
	}

	@Override
	public boolean isInstant() {
		return !blocked;
	}
}

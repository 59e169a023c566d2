/*
 * Tile action for grid type 3 that queues a boss effect task on the current scene when executed.
 * Its blocked flag, set through MathUtil.invert, decides whether it is enabled and whether its
 * stage-row label is negated.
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

public final class BlockedAttackActionB extends Action {
	public boolean blocked;

	public BlockedAttackActionB() {
		this.type = 3;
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
		actionB.actionType = 6;

		BossEffectTask task = new BossEffectTask();
		task.init(actionB, 0);
		Widget.addTask(getCurrentMap(), task);
	}

	@Override
	public boolean isInstant() {
		// Unlike the grid type 2 variant, this never reports itself as instant, whatever the
		// blocked flag holds.
		return false;
	}
}

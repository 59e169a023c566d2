/*
 * Tile action for grid type 28. When executed, it finds the reward Stage keyed by the owning map's
 * level id and this type, and hands it to a BoxEffectTask queued on the current scene with
 * callback type 24.
 */
package app.action;

import app.battle.task.BoxEffectTask;
import app.city.view.ActionCallback;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.treasure.Stage;
import app.ui.Widget;

public final class StageActionC extends Action {
	public StageActionC() {
		this.type = 28;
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
		// A stage row index of 3 is labelled "3" while enabled and "-3" while disabled.
		return Text.valueOf(this.isEnabled() ? stage.rowIndex : 0 - stage.rowIndex);
	}

	@Override
	public void setActive(boolean b) {
		// Active maps to state 0 and inactive to state 1; isEnabled accepts any state up to 0.
		if (b) {
			this.state = 0;
		} else {
			this.state = 1;
		}
	}

	@Override
	public boolean isEnabled() {
		return this.state <= 0;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public void execute() {
		GameState gameState = GameState.getInstance();
		Stage stage = gameState.treasure.findReward(owner.level.id,
				type);

		ActionCallback actionB = new ActionCallback();
		actionB.actionType = 24;

		BoxEffectTask task = new BoxEffectTask();
		task.init(actionB, stage);
		Widget.addTask(getCurrentMap(), task);
	}

	@Override
	public boolean isInstant() {
		return false;
	}
}

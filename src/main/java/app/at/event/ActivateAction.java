/*
 * Queues a box effect for the reward cell matching the owner's floor and this action's id; it
 * never blocks and runs only when checkCondition accepts arg. Readiness is a counter:
 * setPending(true) zeroes it so isReady holds, while setPending(false) sets it to 1.
 */
package app.at.event;

import app.battle.BattleState;
import app.effect2.BoxEffect;
import app.grid.PlayerStats;
import app.config.GameState;
import app.json.JsonObject;

/**
 * 对当前层的单元数据播放效果 (步骤 32)
 */
public final class ActivateAction extends BaseAction {


	public ActivateAction() {
		actionId = 27;
	}

	@Override
	public final JsonObject save() {

		JsonObject jsonObject = new JsonObject();

		return jsonObject;
	}

	@Override
	public final void load(JsonObject data) {

	}

	@Override
	public final void setPending(boolean pending) {
		if (pending) {
			counter = 0;
		} else {
			counter = 1;
		}
	}

	@Override
	public final boolean isReady() {
		return counter <= 0;
	}

	@Override
	public final boolean canRun() {
		return checkCondition(arg);
	}

	@Override
	public final void execute() {
		GameState game = GameState.getInstance();

		int floor = owner.layout.styleId;
		// Because createAction overwrites actionId, the cell looked up here follows the id the
		// action was created with, not only the constructor's 27.
		PlayerStats stats = game.mapManager.findReward(floor, actionId);

		BattleState instance = new BattleState();
		instance.step = 0x20;

		BoxEffect effect = new BoxEffect();
		effect.start(instance, stats);

		BaseAction.showOnScreen(effect);
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}
}

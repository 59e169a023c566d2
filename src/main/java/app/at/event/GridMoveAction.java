/*
 * Saves target grid coordinates under sendToGridX/sendToGridY and, when executed, advances the map
 * manager one floor and switches scene unless the owner is already on the last floor. Readiness
 * comes from the pending field, which setPending fills through MathUtil.invert.
 */
package app.at.event;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;

/**
 * 前往下一层的动作
 */
public final class GridMoveAction extends BaseAction {


	public int gridX;          // 目标X坐标
	public int gridY;          // 目标Y坐标

	public GridMoveAction() {
		actionId = 2;
	}

	@Override
	public final JsonObject save() {

		Text key = new Text();
		JsonObject jsonObject = new JsonObject();
		key.value = "sendToGridX";
		jsonObject.put(key, gridX);
		key.value = "sendToGridY";
		jsonObject.put(key, gridY);
		return jsonObject;
	}

	@Override
	public final void load(JsonObject data) {
		Text key = new Text("sendToGridX");
		gridX = data.getInt(key);
		key.value = "sendToGridY";
		gridY = data.getInt(key);
	}

	@Override
	public final void setPending(boolean pending) {
		this.pending = MathUtil.invert(pending);
	}

	@Override
	public final boolean isReady() {
		return !pending;
	}

	@Override
	public final boolean canRun() {
		return checkCondition(arg);
	}

	@Override
	public final void execute() {
		GameState game = GameState.getInstance();
		int floorCount = game.mapManager.mapInfos.size();

		// 不是最后一层时切换到下一层
		int condition = floorCount - 1;
		// Example: with 5 floors, floor 3 sets targetLevel 4 and starts the warp, while floor 4
		// does nothing; with no floors the limit is -1, so no non-negative floor moves.
		if (owner.layout.styleId < condition) {
			game.mapManager.targetLevel = owner.layout.styleId + 1;
			game.mapManager.forward = true;
			game.mapManager.warpPending = true;
			game.screens.setScene(0x14, 1, false);
		}
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}
}

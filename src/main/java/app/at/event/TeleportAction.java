/*
 * Saves a target grid position under the same sendToGridX/sendToGridY keys as GridMoveAction and,
 * when executed, queues a teleport effect at that position followed by a progress effect. Unlike
 * the counter-based actions, setPending is ignored, canRun is always true and readiness comes
 * straight from checkCondition(arg).
 */
package app.at.event;

import app.battle.BattleState;
import app.battle.MapScene;
import app.effect2.DelayEffect;
import app.effect2.ProgressEffect;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Group;

/**
 * 传送动作 - 移动到指定坐标
 */
public final class TeleportAction extends BaseAction {


	public int targetX;          // 目标X坐标
	public int targetY;          // 目标Y坐标

	public TeleportAction() {
		actionId = 15;
	}

	@Override
	public final JsonObject save() {

		Text key = new Text();
		JsonObject jsonObject = new JsonObject();
		key.value = "sendToGridX";
		jsonObject.put(key, targetX);
		key.value = "sendToGridY";
		jsonObject.put(key, targetY);
		return jsonObject;
	}

	@Override
	public final void load(JsonObject data) {
		Text key = new Text("sendToGridX");
		targetX = data.getInt(key);
		key.value = "sendToGridY";
		targetY = data.getInt(key);
	}

	@Override
	public final void setPending(boolean pending) {

	}

	@Override
	public final boolean isReady() {
		return checkCondition(arg);
	}

	@Override
	public final boolean canRun() {
		return true;
	}

	@Override
	public final void execute() {
		BattleState battle = new BattleState();
		battle.step = 44;
		DelayEffect effect = new DelayEffect();

		int tx = targetX;
		int ty = targetY;

		GameState instance = GameState.getInstance();
		// Binds the effect to the current MapScene, found the same way showOnScreen finds it,
		// along with a BattleState of step 44 as its listener.
		MapScene mapScene = (MapScene) Group.findChildAt(instance.screens, instance.sceneName, false);
		effect.game = mapScene;
		effect.listener = battle;
		effect.y = ty;
		effect.x = tx;
		// 加载 "tmeffect_chuansong" 特效
		Text effectName = new Text("tmeffect_chuansong");
		effect.listener4 = instance.pakCache.getPakByName(effectName, null);

		showOnScreen(effect);

		// Queued after the teleport effect on the same scene, started with 255 and 0.
		ProgressEffect prBar = new ProgressEffect();
		prBar.start(255, 0);

		showOnScreen(prBar);
	}

	@Override
	public final boolean isBlocking() {
		return true;
	}
}

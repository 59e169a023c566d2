/*
 * Persists an area and resource id under the keys areaID and resID and, when executed, queues a
 * boss effect with step 0xE and a fixed boss reference of 2. Readiness and blocking both follow
 * the claimed flag, which setPending derives through MathUtil.invert, so the action blocks exactly
 * while it is ready.
 */
package app.at.event;

import app.battle.BattleState;
import app.effect2.BossEffect;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;

/**
 * 领取奖励动作 (动作ID 11)
 */
public final class ClaimRewardAction extends BaseAction {

	public boolean claimed;           // 是否已领取
	public int areaId;             // 区域ID
	public int resId;              // 资源ID

	public ClaimRewardAction() {
		actionId = 11;
	}

	@Override
	public final JsonObject save() {

		Text key = new Text();
		JsonObject jsonObject = new JsonObject();
		key.value = "areaID";
		jsonObject.put(key, areaId);
		key.value = "resID";
		jsonObject.put(key, resId);
		return jsonObject;
	}

	@Override
	public final void load(JsonObject data) {
		// One Text key is reused for both lookups by changing its value between reads.
		Text key = new Text("areaID");
		areaId = data.getInt(key);
		key.value = "resID";
		resId = data.getInt(key);
	}

	@Override
	public final void setPending(boolean pending) {
		claimed = MathUtil.invert(pending);
	}

	@Override
	public final boolean isReady() {
		return !claimed;
	}

	@Override
	public final boolean canRun() {
		return checkCondition(arg);
	}

	@Override
	public final void execute() {
		BattleState instance = new BattleState();
		instance.step = 0xE;

		BossEffect effect = new BossEffect();
		int bossRefId = 2;

		effect.start(instance, bossRefId);

		BaseAction.showOnScreen(effect);
	}

	@Override
	public final boolean isBlocking() {
		return !claimed;
	}
}

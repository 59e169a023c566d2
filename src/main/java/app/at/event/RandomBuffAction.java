/*
 * Rolls a random attribute bonus when constructed and applies it when executed. The constructor
 * draws a type, redrawing whenever it hits 0, 2 or 3, then picks a value from that type's table.
 * execute plays a centred buff sprite, replaces the owner's attributes with an AttributeBonus
 * holding the rolled type and value, and shows a message built by buildMessage. Nothing is saved
 * or loaded, and readiness follows the shared counter set by setPending.
 */
package app.at.event;

import app.battle.BattleState;
import app.effect2.SpriteEffect;
import app.grid.AttributeBonus;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.dialog.MatchScreen;

/**
 * 随机增益动作 - 随机选取一种属性并给予增益
 */
public final class RandomBuffAction extends BaseAction {

	public int buffType;          // 增益类型
	public int buffValue;          // 增益数值

	public RandomBuffAction() {
		int value = 0;
		int fallback = 5000;
		actionId = 14;

		GameState game = GameState.getInstance();
		int raw;
		int index;
		// The loop ends only when the draw is outside 0, 2 and 3; index serves only as the exit
		// flag.
		do {
			// 排除类型 0、2、3
			raw = game.random.nextInt(1, 18);
			switch (raw) {
				case 0:
				case 2:
				case 3:
					index = 0;
					break;
				default:
					index = 1;
					break;
			}
		} while (index == 0);
		buffType = raw;

		// 根据类型生成数值
		game = GameState.getInstance();
		switch (buffType) {
			case 0:
				value = game.random.nextInt(5000, 10000);
				break;
			case 1:
				value = 1;
				break;
			case 2:
				value = game.random.nextInt(5000, 10000);
				break;
			case 3: case 4: case 5: case 6:
			case 7: case 8: case 9:
				// Types 3 to 9 get 2000, 3000 or 5000 for a draw of 1, 2 or 3; e.g. a draw of 2
				// gives 3000.
				switch (game.random.nextInclusive(1, 3)) {
					case 1:
						value = 2000;
						break;
					case 2:
						value = 3000;
						break;
					case 3:
						value = fallback;
						break;
					default:
						fallback = 0;
						value = fallback;
						break;
				}
				break;
			case 10:
				value = 50;
				break;
			case 11: case 12: case 13: case 14:
			case 15: case 16: case 17:
				// Types 11 to 17 get 100, 200 or 300 in the same way; any other draw leaves value
				// at 0.
				switch (game.random.nextInclusive(1, 3)) {
					case 1:
						value = 100;
						break;
					case 2:
						value = 200;
						break;
					case 3:
						value = 300;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Type 1 always gets 1 and type 10 always gets 50; a type with no case keeps 0.
		buffValue = value;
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
		BattleState instance = new BattleState();
		instance.step = 10;

		SpriteEffect effect = new SpriteEffect();
		// The sprite is centred using half the scaled screen size; 43 is passed through unchanged
		// as the last start argument.
		int halfWidth = ScreenMetrics.getScaledWidth() / 2;
		int halfHeight = ScreenMetrics.getScaledHeight() / 2;
		int tileW = 43;

		Text effectName = new Text("tmeffect_qianxiBuffer");
		effect.start(instance, game.pakCache.getPakByName(effectName, null), halfWidth, halfHeight, tileW);

		BaseAction.showOnScreen(effect);

		// A fresh AttributeBonus replaces any previous one on the owner, so only the latest buff
		// remains there; extra is fixed at 100.
		owner.attributes = new AttributeBonus();
		AttributeBonus bonus = owner.attributes;
		bonus.type = buffType;
		bonus.value = buffValue;
		bonus.extra = 100;

		Text name = buildMessage(buffType, buffValue);
		MatchScreen match = new MatchScreen();
		match.castSpell(name, 6, 1, null);
	}

	@Override
	public final boolean isBlocking() {
		return true;
	}

	/**
	 * 构建属性增益信息文本
	 * 根据不同的buff_type构建中文描述
	 */
	public static Text buildMessage(int buffType, int buffValue) {
		// Worked examples: type 4 with 3000 yields 普通攻击提升 (mode 0 does not show the value), type
		// 10 with 50 yields 气势+50, and type 12 with 200 yields 闪避等级提升200. An unknown type keeps
		// the new Text's initial value and gets mode 0's suffix.
		int mode = 0;
		Text message = new Text();

		switch (buffType) {
			case 0:
				message.value = "获得金币";
				break;
			case 1:
				message.value = "陷阱无视";
				mode = 1;  // "+{value}"
				break;
			case 2:
				message.value = "获得经验";
				break;
			case 3:
				message.value = "生命值上限";
				break;
			case 4:
				message.value = "普通攻击";
				break;
			case 5:
				message.value = "法术攻击";
				break;
			case 6:
				message.value = "绝技攻击";
				break;
			case 7:
				message.value = "普通防御";
				break;
			case 8:
				message.value = "法术防御";
				break;
			case 9:
				message.value = "绝技防御";
				break;
			case 10:
				message.value = "气势";
				mode = 1;  // "+{value}"
				break;
			case 0x0B:
				message.value = "暴击";
				mode = 2;  // "等级提升{value}"
				break;
			case 0x0C:
				message.value = "闪避";
				mode = 2;  // "等级提升{value}"
				break;
			case 0x0D:
				message.value = "格档";
				mode = 2;  // "等级提升{value}"
				break;
			case 0x0E:
				message.value = "破击";
				mode = 2;  // "等级提升{value}"
				break;
			case 0x0F:
				message.value = "韧性";
				mode = 2;  // "等级提升{value}"
				break;
			case 0x10:
				message.value = "命中";
				mode = 2;  // "等级提升{value}"
				break;
			case  0x11:
				message.value = "必杀";
				mode = 2;  // "等级提升{value}"
				break;
			default:
				break;
		}

		// 添加数值部分
		switch (mode) {
			case 0: // 无后缀: 添加 "提升"
				message = message.append("提升");
				break;
			case 1: // "+{value}": 添加 "+" + value
				message = message.append("+").append(buffValue);
				break;
			case 2: // "等级提升{value}": 添加 "等级提升" + value
				message = message.append("等级提升").append(buffValue);
				break;
			default:
				break;
		}

		return message;
	}

}

/*
 * Shows the reward list for the owner's floor, or asks for a manor refresh when the game's manor
 * data is stale. When fresh, it builds a GameScreen with screen 134, reads the reward cell's
 * history records, joins their display names and counts into one title on layer 30, centres the
 * frame, fades it in, starts interaction and logs the floor. Readiness follows the shared counter,
 * and the action always blocks.
 */
package app.at.event;

import app.anim.FadeAction;
import app.battle.BattleState;
import app.map.screen.GameScreen;
import app.grid.NamedCount;
import app.grid.PlayerStats;
import app.manor.net.ManorRequests;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.ui.Widget;

/**
 * 奖励动作 - 显示当前层的奖励列表
 */
public final class RewardAction extends BaseAction {


	public RewardAction() {
		actionId = 28;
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
		if (!game.isManorStale()) {
			BattleState battle = new BattleState();
			battle.step = 0x23;

			GameScreen scene = new GameScreen();
			// Fires guide trigger 47 and hooks a BattleState with step 0x23 as the show listener
			// before the view is loaded.
			scene.host.guide.applyTrigger(47);

			scene.showListener = battle;

			scene.view.loadScreen(134, -1);
			scene.frame = scene.view.createView(134);
			scene.frame.resourceId = 25;             // 0x19
			scene.frame.hasPendingTasks();

			// The reward cell is chosen by the owner's floor (MapId) and the cell type (actionId).
			PlayerStats stats = scene.host.mapManager.findReward(this.owner.layout.styleId, this.actionId);
			// With no history records the loop is skipped and the title stays a fresh Text.
			int recordCount = stats.history.views.size();

			AnimatedLayer decorLayer = (AnimatedLayer) scene.frame.findById(30);
			Text title = new Text();

			// 拼接每条记录的名称与数量
			Text tmpText;
			for (int i = 0; i < recordCount; i++) {
				NamedCount record = (NamedCount) stats.history.getView(i);
				Text gold = new Text("gold");
				// Known resource keys map to fixed Chinese names; any other label must be a
				// decimal integer, since it is parsed with Integer.parseInt and looked up in the
				// name table, and a non-numeric label throws NumberFormatException.
				boolean flag = record.label.matches(gold);

				if (flag) {
					tmpText = new Text("金币");
				} else {
					Text exp = new Text("exp");
					boolean is_EXP = record.label.matches(exp);
					if (is_EXP) {
						tmpText = new Text("经验");
					} else {
						Text yueli = new Text("yueli");
						boolean is_yueLi = record.label.matches(yueli);
						if (is_yueLi) {

							tmpText = new Text("魔晶");
						} else {
							Text rep = new Text("reputation");
							boolean is_rep = record.label.matches(rep);
							if (is_rep) {
								// 声望
								tmpText = new Text("声望");
							} else {
								Text mana = new Text("mana");
								boolean is_mana = record.label.matches(mana);
								if (is_mana) {
									tmpText = new Text("体力");
								} else {
									Text soul = new Text("soul");
									boolean is_soul = record.label.matches(soul);
									if (is_soul) {
										tmpText = new Text("灵识");
									} else {
										Text food = new Text("food");
										boolean is_food = record.label.matches(food);
										if (is_food) {
											tmpText = new Text("食物");
										} else {
											Text diamond = new Text("diamond");
											boolean is_diamond = record.label.matches(diamond);
											if (is_diamond) {
												tmpText = new Text("钻石");
											} else {
												Text monball = new Text("monball");
												boolean is_monball = record.label.matches(monball);
												if (is_monball) {
													tmpText = new Text("怪兽球");
												} else {
													int textIndex = Integer.parseInt(record.label.value);
													tmpText = GameState.getInstance().nameTable.nameOf(textIndex);
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// Records are concatenated with no separator: gold 100 then exp 50 gives
				// 金币+100经验+50.
				title = title.append(tmpText).append("+").append(record.count);
			}
			decorLayer.name = title;

			// Centres the frame: a screenX of 800 and a frame width2 of 400 give localX 200; the
			// same rule applies vertically.
			int localX = (scene.screenX - scene.frame.width2) / 2;
			int localY = (scene.screenY - scene.frame.height2) / 2;

			// 创建淡化效果
			FadeAction enterAction = new FadeAction();
			FadeAction.start(enterAction, scene, false, 6, 0, 255);
			Widget.beginInteraction(scene, enterAction, localX, localY, scene.frame.width2, scene.frame.height2);

			// Logged only on the fresh path, after the fade and interaction are set up.
			game.reportUser.logEvent(owner.layout.styleId);
		} else {
			// Stale manor data skips the reward screen entirely and only triggers the static
			// refreshManor call.
			ManorRequests manorRequests = game.session.buildingModule;
			ManorRequests.refreshManor();
		}
	}

	@Override
	public final boolean isBlocking() {
		return true;
	}
}

/*
 * Defines the common lifecycle for map event actions and builds them from numeric ids.
 * createAction picks a subclass by id, then stamps the id and condition argument onto it; callers
 * then drive setPending, isReady, canRun, execute and isBlocking, with save/load for persistence.
 * Subclasses that play effects hand them to showOnScreen, which queues them on the current map
 * scene. The base hooks are inert defaults: ready, not runnable, not blocking, and save returns
 * null.
 */
package app.at.event;

import app.battle.MapScene;
import app.grid.GridMap;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public class BaseAction extends Actor {

	/**
	 * Set at construction from the inherited defaultMap; subclasses read owner.layout.styleId as
	 * the current floor.
	 */
	public GridMap owner = (GridMap) defaultMap;
	public int actionId;
	public int arg;        // 条件类型
	public int counter;            // 计数器
	public int extra;
	public Sprite target = null;
	public Sprite pendingTarget = null;
	public int index;
	public int delay;
	public boolean pending;

	/**
	 * 通用条件检查: 根据条件类型判断是否允许执行
	 * 类型 2、3 在统计计数 609 大于 0 时不满足
	 */
	public static boolean checkCondition(int condType) {
		// Type 1 falls through to default, so it fails just like any unlisted type, negatives
		// included.
		switch (condType) {
			case 0:
				return true;
			case 2:
			case 3:
				GameState game = GameState.getInstance();
				return game.mapManager.grid.countOfType(609) <= 0;
			case 1:
			default:
				return false;
		}

	}

	/**
	 * 按动作ID创建对应的动作实例
	 */
	public static BaseAction createAction(int actionId, int arg) {
		BaseAction action = null;
		switch (actionId) {
			case 0:
				action = new NoOpAction();
				break;
			case 1:
				action = new DecrementAreaAction();
				break;
			case 2:
				action = new GridMoveAction();
				break;
			case 3:
				action = new SyncAction();
				break;
			case 4:
				action = new RecoverAction();
				break;
			case 5:
				action = new WaitAction();
				break;
			case 6:
				action = new YellowKeyRewardAction();
				break;
			case 7:
				action = new BlueKeyRewardAction();
				break;
			case 8:
				action = new RedKeyRewardAction();
				break;
			case 9:
				action = new GiveItemAction();
				break;
			case 10:
				action = new AreaResourceAction();
				break;
			case 11:
				action = new ClaimRewardAction();
				break;
			case 12:
				action = new DialogueAction();
				break;
			case 13:
				action = new BlankAction();
				break;
			case 14:
				action = new RandomBuffAction();
				break;
			case 15:
				action = new TeleportAction();
				break;
			case 16:
				action = new ShowItemAction18();
				break;
			case 17:
				action = new ShowItemAction19();
				break;
			case 18:
				action = new CooldownAction();
				break;
			case 19:
				action = new ShowItemAction21();
				break;
			case 20:
				action = new ShowItemAction21();
				break;
			case 21:
				action = new ShowItemAction23();
				break;
			case 22:
				action = new ShowItemAction24();
				break;
			case 23:
				action = new ShowItemAction25();
				break;
			case 24:
				action = new ProgressAction();
				break;
			case 25:
				action = new ShowItemAction28();
				break;
			case 26:
				action = new ShowAreaItemAction();
				break;
			case 27:
				action = new ActivateAction();
				break;
			case 28:
				action = new RewardAction();
				break;
			default:
				break;
		}
		// The passed id overwrites whatever the constructor set, so createAction(20, 0) yields a
		// ShowItemAction21 whose actionId is 20, and createAction(27, 2) yields an ActivateAction
		// that runs only while no type-609 cells are counted.
		action.actionId = actionId;
		action.arg = arg;
		return action;
	}

	public static void showOnScreen(Action action) {
		GameState game = GameState.getInstance();
		// Resolves the active MapScene by sceneName among the top-level screens on each call, so
		// the action lands on whichever scene is current at that moment.
		MapScene scene = (MapScene) Group.findChildAt(game.screens, game.sceneName, false);
		Widget.addTask(scene, action);
	}

	public static void tick(BaseAction action) {
		// Counts up on every call unless the action is pending with counter at or below zero; e.g.
		// pending with counter 0 stays 0, while not pending with counter 1 goes to 2.
		if (!action.pending || action.counter > 0) {
			action.counter++;
		}
	}

	public void setPending(boolean pending) {

	}

	public boolean isReady() {
		return true;
	}

	public boolean canRun() {
		return false;
	}

	public void execute() {

	}

	public boolean isBlocking() {
		return false;
	}

	public JsonObject save() {
		return null;
	}

	public void load(JsonObject data) {

	}
}

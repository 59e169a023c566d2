/*
 * The base type for actions attached to grid tiles, with a factory that builds them. create picks
 * a subclass from the grid type, then stores the grid type in type and the road type in value.
 * load does the same from a JSON record and then passes the record to applyRecord. Subclasses
 * override the label, activation, enabled, repeat, instant and execute hooks, which default here
 * to no-ops, null, true or false.
 */
package app.action;

import engine.Actor;
import app.city.view.VillageScene;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.treasure.TileMap;
import app.ui.Group;

public class Action extends Actor 
{
	public int type;
	public int value;
	
	public int cost;
	public int range;
	
	/**
	 * Subclasses use this as their activation flag: 0 when active, 1 when not.
	 */
	public int state;
	
	/**
	 * Starts as the shared Actor.placeholder. Subclasses read owner.level.id and owner.cursor, so
	 * the map that owns the tile has to be assigned before their labels or effects are used.
	 */
	public TileMap owner = (TileMap) Actor.placeholder;
	public Sprite target = null;
	public Sprite source = null;	
	
	public static Action create(int gridType, int roadType) {
		Action action = null;
		switch (gridType) {
		case 0:
			action = new NullAction();
			break;
		case 1:
			action = new DialogAction();
			break;
		case 2:
			action = new BlockedAttackAction();
			break;
		case 3:
			action = new BlockedAttackActionB();
			break;
		case 4:
			action = new BuffAction();
			break;
		case 5:
			action = new SkillChoiceAction();
			break;
		case 6:
			action = new CooldownResetAction();
			break;
		case 7:
			action = new XianjingAction();
			break;
		case 8:
			action = new GridTeleportAction();
			break;
		case 9:
			action = new StageActionJ();
			break;
		case 10:
			action = new TimedTeleportActionD();
			break;
		case 11:
			action = new StageActionB();
			break;
		case 12:
			action = new TimedTeleportActionA();
			break;
		case 13:
			action = new TimedTeleportActionA();
			break;
		case 14:
			action = new TimedTeleportActionB();
			break;
		case 15:
			action = new TimedTeleportActionC();
			break;
		case 16:
			action = new TimedTeleportActionG();
			break;
		case 17:
			action = new TimedTeleportActionH();
			break;
		case 18:
			action = new StageActionE();
			break;
		case 19:
			action = new StageActionI();
			break;
		case 20:
			action = new StageActionG();
			break;
		case 21:
			action = new StageActionD();
			break;
		case 22:
			action = new StageActionH();
			break;
		case 23:
			action = new TimedTeleportActionF();
			break;
		case 24:
			action = new RetryAction();
			break;
		case 25:
			action = new DisabledToggleAction();
			break;
		case 26:
			action = new TimedTeleportActionE();
			break;
		case 27:
			action = new GridPositionAction();
			break;
		case 28:
			action = new StageActionC();
			break;
		default:
			break;
		}
		// This overwrites the type each constructor set, so grid types 12 and 13, which build the
		// same class, still keep distinct type values.
		action.type = gridType;
		action.value = roadType;
		return action;
	}
	
	public static void load(Action action, JsonObject json) {
		Text key = new Text();
		key.value = "gridType";
		action.type = json.getInt(key);
		key.value = "roadType";
		action.value = json.getInt(key);
		// Runs after type and value are read, so a subclass override already sees both fields
		// loaded.
		action.applyRecord(json);
	}
	
	public JsonObject createRecord()
	{
		return null;
	}
	
	public void applyRecord(JsonObject json)
	{
		
	}
	
	public Text getLabel()
	{
		return null;
	}
	
	public void setActive(boolean b)
	{
		
	}
	
	public boolean isEnabled()
	{
		return true;
	}
	
	public boolean isRepeatable()
	{
		return false;
	}

	// A tile without a road (value 0) cannot be stepped on.
	public boolean isBlocked()
	{
		return this.value == 0;
	}
	
	public void execute()
	{
	}

/**
 * Finds the active scene by the current scene name among the game screens; subclasses queue their
 * effect tasks on it.
 */
public static VillageScene getCurrentMap() {
	GameState gameState = GameState.getInstance();
	return (VillageScene) Group.findChildAt(gameState.screens, gameState.sceneName, false);
}

public boolean isInstant()
{
	return false;
}
}

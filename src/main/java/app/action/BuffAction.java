/*
 * Grants a random stat bonus when its tile is executed. The constructor rolls a stat row and a
 * matching amount at once, so each instance carries a fixed offer from the moment it is built.
 * execute plays a buffer effect at the screen centre, stores the row and amount as a StatBonus on
 * the owning map, and shows a dialog whose text buildText assembles from the same pair.
 */
package app.action;

import app.battle.task.TimedEffectTask;
import app.city.view.ActionCallback;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.treasure.StatBonus;
import app.treasure.TreasureNames;
import app.ui.Widget;

public final class BuffAction extends Action {
	/**
	 * The rolled stat row; it is used as StatBonus.statType and as the buildText type.
	 */
	public int row;
	/**
	 * The amount for the rolled row; it is used as StatBonus.value.
	 */
	public int level;

	public BuffAction() {
		super();
		this.type = 4;
		// do randomization and set to the two parameters
		GameState gameState = GameState.getInstance();
		this.row = 0;
		// rows 0, 2 and 3 are rerolled
		while (true) {
			// The loop repeats only while the roll lands on a rejected row; any other row ends it
			// at once.
			this.row = gameState.random.nextInt(1, 18);
			boolean usable;
			switch (this.row) {
			case 0:
			case 2:
			case 3:
				usable = false;
				break;
			default:
				usable = true;
				break;
			}
			if (usable) {
				break;
			}
		}

		this.level = 0;
		gameState = GameState.getInstance();
		// Amount by row: row 1 gets 1, rows 3 to 9 get 2000, 3000 or 5000, row 10 gets 50, and
		// rows 11 to 17 get 100, 200 or 300. Each of the three choices comes from an inclusive
		// roll of 1 to 3.
		switch (this.row) {
		case 0:
			this.level = gameState.random.nextInt(5000, 10000);
			break;
		case 1:
			this.level = 1;
			break;
		case 2:
			this.level = gameState.random.nextInt(5000, 10000);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			// For example, a roll of 2 on row 6 sets level to 3000.
			int range = gameState.random.nextInclusive(1, 3);
			switch (range) {
			case 1:
				this.level = 2000;
				break;
			case 2:
				this.level = 3000;
				break;
			case 3:
				this.level = 5000;
				break;
			}
			break;
		case 10:
			this.level = 50;
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			range = gameState.random.nextInclusive(1, 3);
			switch (range) {
			case 1:
				this.level = 100;
				break;
			case 2:
				this.level = 200;
				break;
			case 3:
				this.level = 300;
				break;
			}
			break;
		}
	}

	/**
	 * Returns null for any type outside 0 to 17. Otherwise it returns the name looked up by id
	 * plus a suffix chosen by mode.
	 */
	public static Text buildText(int type, int value) {
		// 0: name and fixed suffix, 1: name and "+value", 2: name, suffix and value
		int mode = 1;
		Text text = null;
		switch (type) {
		case 0:
			text = (TreasureNames.getNameById(536179));
			mode = 0;
			break;
		case 1:
			text = (TreasureNames.getNameById(536169));
			break;
		case 2:
			text = (TreasureNames.getNameById(536166));
			mode = 0;
			break;
		case 3:
			text = (TreasureNames.getNameById(536185));
			mode = 0;
			break;
		case 4:
			text = (TreasureNames.getNameById(536154));
			mode = 0;
			break;
		case 5:
			text = (TreasureNames.getNameById(536181));
			mode = 0;
			break;
		case 6:
			text = (TreasureNames.getNameById(536172));
			mode = 0;
			break;
		case 7:
			text = (TreasureNames.getNameById(536190));
			mode = 0;
			break;
		case 8:
			text = (TreasureNames.getNameById(536174));
			mode = 0;
			break;
		case 9:
			text = (TreasureNames.getNameById(536165));
			mode = 0;
			break;
		case 10:
			text = (TreasureNames.getNameById(536182));
			break;
		case 11:
			text = (TreasureNames.getNameById(536188));
			mode = 2;
			break;
		case 12:
			text = (TreasureNames.getNameById(536168));
			mode = 2;
			break;
		case 13:
			text = (TreasureNames.getNameById(536170));
			mode = 2;
			break;
		case 14:
			text = (TreasureNames.getNameById(536152));
			mode = 2;
			break;
		case 15:
			text = (TreasureNames.getNameById(536177));
			mode = 2;
			break;
		case 16:
			text = (TreasureNames.getNameById(536178));
			mode = 2;
			break;
		case 17:
			text = (TreasureNames.getNameById(536180));
			mode = 2;
			break;
		default:
			mode = 0;
			text = null;
			break;
		}
		if (text != null) {
			switch (mode) {
			case 0:
				text = (text.append(TreasureNames.getNameById(536186)));
				break;
			case 1:
				// For example, type 10 with value 50 yields the name followed by "+50".
				text = (text.append("+").append(value));
				break;
			case 2:
				text = text.append(TreasureNames.getNameById(536153)).append(value);
				break;
			}
		}
		return text;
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
		// 0 - row + 100 evaluates as 100 - row. So row 5 with level 3000 reads "105:3000" while
		// enabled and "95:3000" while disabled.
		return Text.valueOf(this.isEnabled() ? row + 100 : 0 - row + 100)//
				.append(":") //
				.append(this.level);
	}

	@Override
	public void setActive(boolean b) {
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

		ActionCallback actionB = new ActionCallback();
		actionB.actionType = 10;

		TimedEffectTask bufferTask = new TimedEffectTask();
		int centerX = ScreenMetrics.getScaledWidth() / 2;
		int centerY = ScreenMetrics.getScaledHeight() / 2;
		Text effectName = new Text("tmeffect_qianxiBuffer");
		// The effect is centred on the scaled screen, and its finished callback carries action
		// type 10.
		bufferTask.init(actionB, gameState.pakCache.getPakByName(effectName, null), centerX, centerY, 43);
		Widget.addTask(getCurrentMap(), bufferTask);

		// A fresh StatBonus replaces any earlier one on the owning map, so only the most recently
		// executed buff stays there.
		owner.selectedBonus = new StatBonus();
		StatBonus bonus = owner.selectedBonus;
		bonus.statType = this.row;
		bonus.value = this.level;
		Text dialogText = buildText(row, level);
		MatchScreen realMatch = new MatchScreen();
		realMatch.castSpell(dialogText, 6, 1, null);
	}

	@Override
	public boolean isInstant() {
		return false;
	}
}

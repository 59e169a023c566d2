/*
 * Tile action for grid type 24 that either opens a menu or loads the grid again. execute asks the
 * treasure state whether the level of the grid it currently holds counts as a special reward. If
 * it does, execute shows a game-screen menu with callback type 35. Otherwise it loads the grid for
 * the owning map's level and has the current scene send a goto move.
 */
package app.action;

import app.city.view.ActionCallback;
import m.cc.b.game.GameScreen;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.treasure.Stage;

public final class RetryAction extends Action {
	public RetryAction() {
		this.type = 24;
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
		// The label is the stage row index, shown negative once setActive(false) has set state to
		// 1.
		return Text.valueOf(this.isEnabled() ? stage.rowIndex : 0 - stage.rowIndex);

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
			if (gameState.treasure.isSpecialReward(gameState.treasure.grid.level.id)) {
				ActionCallback actionB = new ActionCallback();
				actionB.actionType = 35;
				
				new GameScreen().showMenu(actionB);
			} else {
				gameState.treasure.loadGrid(owner.level.id);
				getCurrentMap().sendGotoMove();
			}
			
		}

	@Override
	public boolean isInstant() {
		return true;
	}
}

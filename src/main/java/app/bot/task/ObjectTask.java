/*
 * Leads the player through four steps around the building of type buildingId. Step 0 centres on
 * it. Step 1 frames it until the ui screen's centre points at it. Step 2 frames ui item 10 until
 * the ui screen closes. Step 3 frames item 3 of the dialog screen until that screen is gone, and
 * then finishes. Step 0 also finishes at once if the building is missing or has no cropData, and
 * step 1 finishes if the scene shows the building in state 8.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Rect;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.stage.CropInputStep;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Text;
import game.village.model.LandObject;

public final class ObjectTask extends Widget {
	// The step asked for next (-1: none pending) and the step being shown
	public int state;
	public int arg;
	public int ticks;
	/**
	 * The building type that every lookup and hit-test in this task compares against.
	 */
	public int buildingId;
	public Listener task;
	public boolean retrying;
	public GameState client = (GameState) defaultState;

	public ObjectTask() {
		client = GameState.getInstance();
		enabled = true;
		state = 0;
	}

	// Area to highlight for the current step, or null when nothing is highlighted.
	private Rect buildAction() {
		Rect result = null;
		if (state < 0 && !detached && !client.screens.hasPendingTasks() && !hasPending(client.screens)) {
			switch (arg) {
			case 1:
				LandObject world = client.buildingsCache.findByType(buildingId);
				if (world != null) {
					result = Group.getItemAt(client.screens, client.cityScreenId, world.itemId);
				}
				break;
			case 2:
				result = Group.getItemAt(client.screens, client.uiName, 10);
				break;
			case 3:
				result = Group.getItemAt(client.screens, client.dialogName, 3);
				break;
			}
		}
		return result;
	}

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void queueTask(Action task) {
		addTask(this, task);
	}

	@Override
	public void draw(Canvas2 canvas) {
		Rect action = buildAction();
		if (action != null) {
			var color = Canvas2.blend(opacity, pointerState);
			client.highlighter.drawFrame(canvas, action.x, action.y, action.width, action.height, color);
		}
	}

	@Override
	public Widget findChild(Text target, boolean recursive) {
		return null;
	}

	@Override
	public void update() {
		var listener = task;
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public void runTasks() {
		updateTasks(this);
		if (state >= 0) {
			arg = state;
			state = -1;
			ticks = 0;
			switch (arg) {
			case 0: {
				// The cached object is cast to CropInputStep to read cropData. The break, which
				// keeps the task running, happens only when cropData is present.
				var cropStep = (CropInputStep) client.buildingsCache.findByType(buildingId);
				if (cropStep != null) {
					CityScene city = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
					if (city != null) city.centerOn(cropStep.posX, cropStep.posY);
					if (cropStep.cropData != null) {
						break;
					}
				}
				DialogManager.show(this, null);
				break;
			}
			}
		}
		switch (arg) {
		case 0: {
			if (ticks > 2) {
				if (client.screens.children.size() <= 0) {
					state = 1;
				} else if (ticks == 30) {
					client.refreshDisplays();
				}
			}
			break;
		}
		case 1: {
			var layer = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
			if (layer != null) {
				var action = layer.findBuildingByKind(buildingId);
				// Reaching state 8 ends the task, but the ui hit-test below still runs in the same
				// call and may set state.
				if (action != null && action.state == 8) {
					DialogManager.show(this, null);
				}
				Widget visual = client.screens.findChild(client.uiName, true);
				if (visual != null) {
					// A building of type buildingId under the ui screen's centre advances to step
					// 2; anything else, or an empty spot, goes back to step 0.
					var where = layer.getBuildingAt(visual.left + visual.screenX / 2, visual.top + visual.screenY / 2);
					if (where == null) {
						state = 0;
					} else if (where.type.id == buildingId) {
						state = 2;
					} else {
						state = 0;
					}
				}
			}
			break;
		}
		case 2: {
			Widget visual = client.screens.findChild(client.uiName, true);
			// The ui screen closing counts as progress to step 3. If it is still open over a
			// different building type, the task returns to step 0, while an empty spot keeps step
			// 2.
			if (visual == null) {
				state = 3;
			} else {
				var where = ((CityScene) Group.findChildAt(client.screens, client.cityScreenId, true))
						.getBuildingAt(visual.left + visual.screenX / 2, visual.top + visual.screenY / 2);
				if (where != null && where.type.id != buildingId) {
					state = 0;
				}
			}
			break;
		}
		case 3:
			// If the dialog screen is already absent on the first call of step 3, the task ends on
			// that call.
			if (client.screens.findChild(client.dialogName, true) == null) {
				DialogManager.show(this, null);
			}
			break;
		}
		++ticks;
		var action = buildAction();
		// Input aimed at the highlighted area is let through; everything else is swallowed.
		if (action != null) {
			if (Input.isPressed(134217728)) {
				retrying = true;
			}
			if (retrying) {
				int mx = Input.getX();
				int my = Input.getY();
				if (Rect.contains(action.x, action.y, action.width, action.height, mx, my)) {
					if (!Input.isDragging() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
						return;
					}
				} else {
					retrying = false;
				}
			}
		}
		Input.consume();
	}

	@Override
	public boolean hasPendingTasks() {
		return hasPending(this);
	}
}

/*
 * Works like ObjectTask, but targetX names the building type and targetY picks a slot item. Step 0
 * centres on the building and continues only if its cropData is null. Step 1 frames the building,
 * and ends the task if the scene shows it in any state other than 7. Step 2 frames ui item 11
 * until the slot screen appears. Step 3 frames the chosen slot item until the slot screen closes,
 * and then finishes.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.stage.CropInputStep;
import game.village.model.LandObject;

public final class TimedWalkTask extends Widget {
	// The step asked for next (-1: none pending) and the step being shown
	public int state;
	public int arg;
	public int ticks;
	public Listener task;
	/**
	 * Used as the building type in every cache lookup, scene lookup and hit-test comparison.
	 */
	public int targetX;
	/**
	 * Used only to work out which item of the slot screen is framed in step 3.
	 */
	public int targetY;
	public boolean retrying;
	public GameState client = (GameState) defaultState;

	public TimedWalkTask() {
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
				LandObject world = client.buildingsCache.findByType(targetX);
				if (world != null) {
					result = Group.getItemAt(client.screens, client.cityScreenId, world.itemId);
				}
				break;
			case 2:
				result = Group.getItemAt(client.screens, client.uiName, 11);
				break;
			case 3:
				// The slot index is targetY shifted so that 8001 maps to 1000; for example, 8001
				// gives 1000 and 8003 gives 1002.
				int slot = targetY - 8001 + 1000;
				result = Group.getItemAt(client.screens, client.slotName, slot);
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
				var cropStep = (CropInputStep) client.buildingsCache.findByType(targetX);
				if (cropStep != null) {
					CityScene city = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
					if (city != null) city.centerOn(cropStep.posX, cropStep.posY);
					// This is the opposite of ObjectTask: the task keeps running only when
					// cropData is null, and finishes after centring otherwise.
					if (cropStep.cropData == null) {
						break;
					}
				}
				DialogManager.show(this, null);
				break;
			}
			}
		}
		switch (arg) {
		case 0:
			if (ticks > 2) {
				if (client.screens.children.size() <= 0) {
					state = 1;
				} else if (ticks == 30) {
					client.refreshDisplays();
				}
			}
			break;
		case 1: {
			var city = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
			if (city != null) {
				var action = city.findBuildingByKind(targetX);
				// Any state other than 7 ends the task. The hit-test below still runs in the same
				// call.
				if (action != null && action.state != 7) {
					DialogManager.show(this, null);
				}
				Widget visual = client.screens.findChild(client.uiName, true);
				if (visual != null) {
					var where = city.getBuildingAt(visual.left + visual.screenX / 2, visual.top + visual.screenY / 2);
					if (where == null) {
						state = 0;
					} else if (where.type.id == targetX) {
						state = 2;
					} else {
						state = 0;
					}
				}
			}
			break;
		}
		case 2: {
			// Step 2 advances as soon as the slot screen appears. It returns to step 0 only when
			// the ui screen's centre is over a building of another type.
			if (client.screens.findChild(client.slotName, true) != null) {
				state = 3;
			} else {
				var cityLayer = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
				Widget other = client.screens.findChild(client.uiName, true);
				if (other != null) {
					var world = cityLayer.getBuildingAt(other.left + other.screenX / 2, other.top + other.screenY / 2);
					if (world != null && world.type.id != targetX) {
						state = 0;
					}
				}
			}
			break;
		}
		case 3:
			// Closing the slot screen in step 3 finishes the task.
			if (client.screens.findChild(client.slotName, true) == null) {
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
					// Returning before consume lets a hold or release that is not a drag, inside
					// the slot or building frame, reach the screens below.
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

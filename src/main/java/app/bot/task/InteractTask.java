/*
 * Guides the player to the building of type 3002 and then to item 14 of the ui screen. It frames
 * one target at a time and blocks all other input. Step 0 centres the city scene on the building.
 * Step 1 frames the building until the ui screen shows it selected. Step 2 frames the ui item
 * until the city panel opens, and then finishes. target receives completion in update.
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
import game.village.model.LandObject;

public final class InteractTask extends Widget {
	// The step asked for next (-1: none pending) and the step being shown
	public int state;
	public int arg;
	/**
	 * Counts runTasks calls since the last step change; it is reset on each change and incremented
	 * after the step logic.
	 */
	public int ticks;
	public Listener target;
	public boolean retrying;
	public GameState client = (GameState) defaultState;

	public InteractTask() {
		client = GameState.getInstance();
		enabled = true;
		// Requesting step 0 makes the first runTasks call run the centring entry action.
		state = 0;
	}

	// Area to highlight for the current step, or null when nothing is highlighted.
	private Rect buildAction() {
		Rect result = null;
		if (state < 0 && !detached && !client.screens.hasPendingTasks() && !hasPending(client.screens)) {
			switch (arg) {
			case 1:
				// The cached building supplies the item id used to find its rect on the city
				// screen; if there is no building, nothing is framed.
				LandObject world = client.buildingsCache.findByType(3002);
				if (world != null) {
					result = Group.getItemAt(client.screens, client.cityScreenId, world.itemId);
				}
				break;
			case 2:
				result = Group.getItemAt(client.screens, client.uiName, 14);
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
		var listener = target;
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
			// Entry actions run only on the call that accepts a new step, and only step 0 has one.
			switch (arg) {
			case 0: {
				var field = Group.findChildAt(client.screens, client.cityScreenId, true);
				if (field != null) {
					LandObject house = client.buildingsCache.findByType(3002);
					// The break skips the show call. If the city screen or the building is
					// missing, the task finishes at once.
					if (house != null) {
						((CityScene) Group.findChildAt(client.screens, client.cityScreenId, true)).centerOn(house.posX, house.posY);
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
			// Step 0 skips its first three calls (ticks 0 to 2), then moves to step 1 once screens
			// has no children. Since ticks passes 30 only once per step, refreshDisplays runs at
			// most once while waiting.
			if (ticks > 2) {
				if (client.screens.children.size() <= 0) {
					state = 1;
				} else if (ticks == 30) {
					client.refreshDisplays();
				}
			}
			break;
		case 1: {
			Widget visual = client.screens.findChild(client.uiName, true);
			if (visual != null) {
				var layer = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
				// The centre of the ui screen is hit-tested on the city; for example, left 100 and
				// screenX 40 give x 120. Building type 3002 advances to step 2; any other
				// building, or none, returns to step 0 to centre again.
				var where = layer.getBuildingAt(visual.left + visual.screenX / 2,
						visual.top + visual.screenY / 2);
				if (where == null) {
					state = 0;
				} else if (where.type.id == 3002) {
					state = 2;
				} else {
					state = 0;
				}
			}
			break;
		}
		case 2:
			// The task finishes once the city panel appears.
			if (Group.findChildAt(client.screens, client.cityPanelName, true) != null) {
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
					// A hold or release that is not a drag, inside the framed area, is let through
					// by returning before consume.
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

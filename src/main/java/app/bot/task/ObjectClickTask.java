/*
 * Steers the player to the building whose type is objectId. Step 0 centres the city scene on it,
 * or finishes at once if the cache has no such building. Step 1 frames the building until the city
 * scene reports it in state 8, and then finishes. Framing and input blocking follow the same rule
 * as the other tasks here.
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

public final class ObjectClickTask extends Widget {
	// The step asked for next (-1: none pending) and the step being shown
	public int state;
	public int arg;
	public int ticks;
	public Listener task;
	/**
	 * A building type, used both in buildingsCache for position and item id, and in the city scene
	 * for the building's state.
	 */
	public int objectId;
	public boolean retrying;
	public GameState client = (GameState) defaultState;

	public ObjectClickTask() {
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
				LandObject world = client.buildingsCache.findByType(objectId);
				if (world != null) {
					result = Group.getItemAt(client.screens, client.cityScreenId, world.itemId);
				}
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
				LandObject building = client.buildingsCache.findByType(objectId);
				if (building != null) {
					CityScene city = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
					// If the city scene is missing, centring is skipped but the task still goes on
					// waiting in step 0.
					if (city != null) city.centerOn(building.posX, building.posY);
				} else {
					DialogManager.show(this, null);
				}
				break;
			}
			}
		}
		switch (arg) {
		case 0:
			if (ticks > 2) {
				// The same wait as in the other tasks: three calls at least, then step 1 once
				// screens is empty, with a single refreshDisplays at tick 30.
				if (client.screens.children.size() <= 0) {
					state = 1;
				} else if (ticks == 30) {
					client.refreshDisplays();
				}
			}
			break;
		case 1: {
			var layer = (CityScene) Group.findChildAt(client.screens, client.cityScreenId, true);
			if (layer != null) {
				var action = layer.findBuildingByKind(objectId);
				// State 8 closes the task; a building in any other state keeps the
				// highlight.
				if (action != null && action.state == 8) {
					DialogManager.show(this, null);
				}
			}
			break;
		}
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
		// Reached whenever nothing is framed, or the input is outside the framed area or is a
		// drag.
		Input.consume();
	}

	@Override
	public boolean hasPendingTasks() {
		return hasPending(this);
	}
}

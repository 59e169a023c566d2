/*
 * Walks the player through a fixed run of screens by framing one area per step and swallowing any
 * input that does not land inside it. A launcher sets flag and task, then adds this widget to the
 * root screen. On each runTasks call, a requested step is moved from state into arg. The step then
 * advances by checking which named screens are present, and the task ends through
 * DialogManager.show. draw and runTasks both use buildAction, so the drawn frame and the area that
 * lets input through follow the same rule.
 */
package app.bot.task;

import app.dialog.DialogManager;
import app.config.GameState;
import app.fishing.scene.VillageMap;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BankTask extends Widget {
	// The step asked for next (-1: none pending) and the step being shown
	public int state;
	/**
	 * The step being shown; it changes only at the start of runTasks, copied from state.
	 */
	public int arg;
	/**
	 * When true, step 1 ends the task as soon as the village screen appears, rather than moving to
	 * step 2.
	 */
	public boolean flag;
	public int objectId;
	public Listener task;
	/**
	 * Set by a press and kept while the pointer stays inside the framed area; leaving the area
	 * clears it, so a hold that drifts out is swallowed from then on.
	 */
	public boolean retrying;
	public GameState client = (GameState) defaultState;

	public BankTask() {
		client = GameState.getInstance();
		enabled = true;
		// Requesting step 1 here makes the first runTasks call show it.
		state = 1;
	}

	// Area to highlight for the current step, or null when nothing is highlighted.
	private Rect buildAction() {
		Rect result = null;
		// Nothing is framed while a step request is still pending (state >= 0), after the widget
		// is detached, or while the screens stack or this widget has queued tasks.
		if (state < 0 && !detached && !client.screens.hasPendingTasks() && !hasPending(client.screens)) {
			switch (arg) {
			case 1:
				// Step 1 frames something only while the dialog screen is absent: item 1 of the
				// alt screen if it exists, otherwise item 14 of the fallback screen.
				if (client.screens.findChild(client.dialogName, true) == null) {
					Widget piggyBank = client.screens.findChild(client.altName, true);
					if (piggyBank == null) {
						result = Group.getItemAt(client.screens, client.fallbackName, 14);
					} else {
						result = Group.getItemAt(client.screens, client.altName, 1);
					}
				}
				break;
			case 2:
				result = Group.getItemAt(client.screens, client.villageName, 1000);
				break;
			case 5:
				result = Group.getItemAt(client.screens, client.villageName, 6);
				break;
			case 6:
				result = Group.getItemAt(client.screens, client.villageName, 7);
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
		// The request is consumed once: arg takes it and state goes back to -1, which also lets
		// buildAction return a rect again.
		if (state >= 0) {
			arg = state;
			state = -1;
		}
		switch (arg) {
		case 1: {
			Widget dialog = client.screens.findChild(client.dialogName, true);
			if (dialog == null) {
				Widget picture = client.screens.findChild(client.altName, true);
				if (picture == null) {
					picture = client.screens.findChild(client.villageName, true);
					if (picture != null) {
						if (flag) {
							DialogManager.show(this, null);
						} else {
							state = 2;
						}
					}
				}
			} else {
				// While the dialog screen is open, the method returns before the input gate, so
				// input is not consumed during that time.
				return;
			}
			break;
		}
		case 2: {
			var village = (VillageMap) client.screens.findChild(client.villageName, true);
			// After a marker is selected, a positive giftCounter count for 5 picks step 5; a count
			// of 0 picks step 6.
			if (village.selectedMarker != null) {
				if (client.giftCounter.getCount(5) > 0) {
					state = 5;
				} else {
					state = 6;
				}
			}
			break;
		}
		case 5:
		case 6:
			// Steps 5 and 6 differ only in the item they frame, and both move to step 7 when the
			// finished screen appears.
			if (client.screens.findChild(client.finishedName, true) != null) {
				state = 7;
			}
			break;
		case 7: {
			// Step 7 waits until the clock reaches radarTime. It then ends the task if the village
			// screen is gone or has no marker views, and otherwise loops back to step 2.
			if (client.catching.state.radarTime <= client.clock.now()) {
				var village = (VillageMap) client.screens.findChild(client.villageName, true);
				if (village == null || village.markers.views.size() <= 0) {
					DialogManager.show(this, null);
				} else {
					state = 2;
				}
			}
			break;
		}
		}
		Rect action = buildAction();
		// Input aimed at the highlighted area is let through; everything else is swallowed.
		if (action != null) {
			if (Input.isPressed(134217728)) {
				retrying = true;
			}
			if (retrying) {
				int mx = Input.getX();
				int my = Input.getY();
				if (Rect.contains(action.x, action.y, action.width, action.height, mx, my)) {
					// Returning here skips Input.consume, so a hold or release inside the area
					// that is not a drag reaches the screens beneath.
					if (!Input.isDragging() && (Input.isHeld(134217728) || Input.isReleased(134217728))) {
						return;
					}
				} else {
					retrying = false;
				}
			}
		}
		// Every other case ends here, including presses outside the area and calls with nothing
		// framed.
		Input.consume();
	}

	@Override
	public boolean hasPendingTasks() {
		return hasPending(this);
	}
}

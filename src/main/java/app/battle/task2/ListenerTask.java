/*
 * Shows the layout view for screen 148 with resource 61 and turns one frame result into a
 * callback. When runTasks renders a frame, input is active and the view reports 17, onConfirm is
 * called with a null argument. Setup and drawing follow the sibling tasks: the size comes from the
 * view in the constructor and is written back, with position and alpha, on every draw.
 */
package app.battle.task2;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class ListenerTask extends BaseTask {
	/**
	 * Optional; while null, a result of 17 is rendered and consumed with no further effect.
	 */
	public Listener onConfirm;

	public ListenerTask() {
		this.enabled = true;
		this.renderer = GameState.getInstance().createUiCache();
		this.renderer.loadScreen(148, -1);
		this.view = this.renderer.createView(148);
		this.view.resourceId = 61;
		this.view.hasPendingTasks();
		this.screenX = this.view.width2;
		this.screenY = this.view.height2;
	}

	@Override public final Widget findChild(Text t, boolean deep) { return null; }
	@Override public final Rect findById(int id) { return null; }

	@Override
	public final void update() {
		this.renderer.clear();
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.view.posX = (short) Widget.originX(this);
		this.view.posY = (short) Widget.originY(this);
		this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.view.width2 = (short) this.screenX;
		this.view.height2 = (short) this.screenY;
		this.view.draw(canvas);
	}

	@Override
	public final void runTasks() {
		int frame = this.view.renderFrame();
		if (Input.isActive()) {
			int event = frame;
			if (event == 17) {
				Listener listener = this.onConfirm;
				if (listener != null) {
					listener.onComplete(null);
				}
			}
		}
		Input.consume(134217728);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}

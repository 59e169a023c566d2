/*
 * Shows the layout view for screen 148 with resource 57. While input is active, any nonzero frame
 * result opens a dialog with a fixed title and message instead of doing further work. Construction
 * and drawing match the sibling tasks, so only runTasks differs.
 */
package app.battle.task2;

import app.config.GameState;

import app.dialog.GameDialog;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Widget;

public final class LockedFeatureTask extends BaseTask {
	public LockedFeatureTask() {
		this.enabled = true;
		this.renderer = GameState.getInstance().createUiCache();
		this.renderer.loadScreen(148, -1);
		this.view = this.renderer.createView(148);
		this.view.resourceId = 57;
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
			// Zero counts as no event; any other value, whichever element produced it, leads to
			// the same dialog, so each such frame opens a new one.
			if (event != 0) {
				Text titleText = new Text("\u4e2a\u4eba\u76f8\u518c");
				Text msgText = new Text("\u529f\u80fd\u5c1a\u672a\u5f00\u542f");
				GameDialog dialog = new GameDialog();
				dialog.showWithListener(titleText, msgText, 6, null);
			}
		}
		Input.consume(134217728);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}

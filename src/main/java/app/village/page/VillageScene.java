/*
 * A group that shows a village layout view and closes when that view's animation reaches an end
 * frame. The constructor pushes a pak cache layer, and update pops it after clearing the UI cache
 * and updating the children. On each tick, runTasks reads the rendered frame. Frames 9 and 14
 * start a fading popup and then call onLadderEnd or onFightEnd. draw places the view at the
 * group's origin with the blended alpha.
 */
package app.village.page;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.match.screen.BattleScreenBase;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageScene extends Group {
	// --- Instance fields ---
	public BattleScreenBase painter;
	public Listener onLadderEnd;
	public Listener onFightEnd;
	public UiCache display;
	public Listener onClose;
	public LayoutNode renderer;

	// --- Constructor ---
	public VillageScene() {
		game.pakCache.pushLayer();
		this.display = game.createUiCache();
	}

	// --- Private helpers ---
	private void openPopup() {
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		app.dialog.DialogManager.show(this, fade);
	}

	// --- Behavior ---
	@Override
	public final Widget findChild(Text title, boolean deep) {
		return Group.findChildAt(this, title, deep);
	}

	@Override
	public final void update() {
		this.display.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
		if (this.onClose != null) {
			// onClose runs only when set, and only after the cache layer has been popped.
			this.onClose.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action ap) {
		Group.addChild(this, child, ap);
	}

	@Override
	public final void draw(Canvas2 g) {
		// Alpha combines opacity with pointer state, so fades that change opacity also change how
		// the view is drawn.
		int alpha = Canvas2.blend(opacity, pointerState);
		this.renderer.posX = (short) Widget.originX(this);
		this.renderer.posY = (short) Widget.originY(this);
		this.renderer.alpha = alpha;
		this.renderer.draw(g);
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// Both end frames open the closing fade first and then notify their listener; any other
		// frame only passes on input.
		int frame = this.renderer.renderFrame();
		// Frames 9 and 14 end the scene and notify the matching listener
		switch (frame) {
		case 9:
			openPopup();
			if (this.onLadderEnd != null) {
				onLadderEnd.onComplete(null);
			}
			break;
		case 14:
			openPopup();
			if (this.onFightEnd != null) {
				onFightEnd.onComplete(null);
			}
			break;
		}
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action ap) {
		Group.removeChild(this, child, ap);
	}

	@Override
	public final Rect findById(int id) {
		// This scene has no rectangles to look up by id, so it always returns null.
		return null;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}

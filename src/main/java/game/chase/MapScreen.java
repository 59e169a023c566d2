/*
 * Group that draws a layout stage behind its children and fades itself out of its container when
 * the stage reports a particular frame. The constructor pushes a pak-cache layer and creates a UI
 * cache; update clears that cache, updates the children and pops the layer, so the two calls pair
 * up. stage is not assigned here, so it must be set before draw, runTasks or findById run.
 */
package game.chase;

import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MapScreen extends Group {

	// ==================== Fields ====================
	public UiCache assets;
	public LayoutNode stage;
	public Listener controller;

	// ==================== Constructor ====================
	public MapScreen() {
		GameState gameState = GameState.getInstance();
		gameState.pakCache.pushLayer();
		this.assets = gameState.createUiCache();
	}

	// ==================== Methods ====================
	@Override
	public final Widget findChild(Text target, boolean findAll) {
		return null;
	}

	@Override
	public final Rect findById(int id) {
		return stage.computeRect(id);
	}

	@Override
	public final void update() {
		assets.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget scene, Action task) {
		Group.addChild(this, scene, task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// The stage is moved to this group's origin on every draw, truncated to short.
		stage.posX = (short) Widget.originX(this);
		stage.posY = (short) Widget.originY(this);
		// Stage alpha is recomputed on each draw, so it follows changes to this group's opacity.
		int alpha = Canvas2.blend(opacity, this.pointerState);
		stage.alpha = alpha;
		stage.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		// The renderFrame result selects an action; only 23 is handled.
		int frame = stage.renderFrame();
		switch (frame) {
			case 23: {
				// Fade this screen out and remove it from its container
				FadeAction task = new FadeAction();
				FadeAction.start(task, this, true, 6, 255, 0);
				// The fade task goes with the removal request, and the container carries out the
				// removal.
				container.removeChild(this, task);
				break;
			}
		}
		// Input is dispatched after layout and the frame check.
		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget scene, Action task) {
		Group.removeChild(this, scene, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

}

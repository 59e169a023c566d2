/*
 * Base cell for GridView and ListView: it forwards layout, input, drawing and tasks to the Group
 * helpers and leaves its hooks empty for subclasses to bind items and create cells.
 */
package app.dialog;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public class TileCell extends Group {

	public TileCell() {
	}

	@Override
	public Widget findChild(Text id, boolean _recurse) {
		return Group.findChildAt(this, id, _recurse);
	}

	@Override
	public Rect findById(int index) {
		return null;
	}

	@Override
	public void update() {
		Group.updateChildren(this);
	}

	@Override
	public void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public void addChild(Widget child, Action onComplete) {
		Group.addChild(this, child, onComplete);
	}

	@Override
	public void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
	}

	/**
	 * Returning false means GridView never starts a long-press drag on this cell.
	 */
	public boolean isTappable() {
		return false;
	}

	/**
	 * Lays out the children, then dispatches input to them.
	 */
	@Override
	public void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}

	@Override
	public void removeChild(Widget child, Action onComplete) {
		Group.removeChild(this, child, onComplete);
	}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	// called when the cell enters the visible area
	public void onShow() {
	}

	// called when the cell leaves the visible area
	public void onHide() {
	}

	public void onLayout(Canvas2 canvas, int viewWidth, int viewHeight) {
	}

	/**
	 * syncCells calls this on the template for each null slot, so adapter-backed views need a
	 * subclass returning a cell.
	 */
	public TileCell newCell() {
		return null;
	}

	public void setItem(Actor actor) {
	}

	public Actor getItem() {
		return null;
	}

	/**
	 * selected, highlighted and index are set by the owning view.
	 */
	public boolean selected;

	public boolean highlighted;

	public int index;
}

/*
 * Shows a Text value as a list cell. setItem only stores the value, and onShow writes it into
 * layout element 10. draw copies the cell's origin, size and blended opacity into the LayoutNode,
 * then draws it. attachLayout sets resourceId 3 and must run before draw or onShow.
 */
package app.village4;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ChoiceView extends TileCell {
	public Text value;
	public LayoutNode state;
	public UiCache handler;
	@Override
	public final Widget findChild(Text name, boolean continueSearch) {
		return Group.findChildAt(this, name, continueSearch);
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		if (handler != null) {
			handler.clear();
		}
		Group.updateChildren(this);
	}
	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}
	@Override
	public final void draw(Canvas2 canvas) {
		state.posX = (short) Widget.originX(this);
		state.posY = (short) Widget.originY(this);
		state.width2 = (short) this.screenX;
		state.height2 = (short) this.screenY;
		state.alpha = Canvas2.blend(opacity, pointerState);
		state.draw(canvas);
	}
	@Override
	public final void onLayout(Canvas2 canvas, int counter, int step) {
	}
	@Override
	public final void setItem(Actor item) {
		// A non-Text item throws ClassCastException; a null item is stored and later written to
		// the layout as a null image.
		value = (Text) item;
	}
	public final void attachLayout(LayoutNode layout) {
		state = layout;
		// Unlike AppEntryView, draw never changes resourceId, so selection does not alter this
		// cell's look.
		state.resourceId = 3;
		state.hasPendingTasks();
		this.screenX = state.width2;
		this.screenY = state.height2;
	}
	@Override
	public final void runTasks() {
		state.renderFrame();
	}
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
	@Override
	public final boolean isTappable() {
		return false;
	}
	@Override
	public final Actor getItem() {
		return value;
	}
	@Override
	public final TileCell newCell() {
		// The copy gives the new cell its own layout node; it gets no handler, so its update skips
		// the cache clear.
		LayoutNode nodes = state.createCopy();
		ChoiceView cell = new ChoiceView();
		cell.attachLayout(nodes);
		return cell;
	}
	@Override
	public final void onHide() {
	}
	@Override
	public final void onShow() {
		// The value reaches the layout only here, so a setItem after the cell is shown is not
		// displayed until the next onShow.
		TiledImageLayer layer = (TiledImageLayer) state.findById(10);
		layer.image = value;
	}
}

/*
 * Renders one AppEntry as a list cell through a LayoutNode. setItem copies the entry's two name
 * texts and its icon loader into layout elements 22, 26 and 15. draw pushes the cell's origin,
 * size and blended opacity into that node, switches its resourceId between 2 when selected and 1
 * otherwise, then draws it. attachLayout must run before draw or setItem, since state stays null
 * until then.
 */
package app.loader;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model.AppEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class AppEntryView extends TileCell {
	public AppEntry entry;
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
		if (this.selected) {
			state.resourceId = 2;
		} else {
			state.resourceId = 1;
		}
		// The short casts truncate any origin or size outside the short range.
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
		this.entry = (AppEntry) item;
		// A null item returns early, so the layout elements keep the images of the previously
		// bound entry.
		if (this.entry == null) {
			return;
		}
		// Each cast throws ClassCastException if the node at that id is of another type.
		TiledImageLayer layer = (TiledImageLayer) state.findById(22);
		layer.image = entry.name0;
		layer = (TiledImageLayer) state.findById(26);
		layer.image = entry.name1;
		TextureElement elem = (TextureElement) state.findById(15);
		elem.image = entry.imageLoader;
	}
	public final void attachLayout(LayoutNode layout) {
		state = layout;
		state.resourceId = 1;
		state.hasPendingTasks();
		// The cell adopts the layout's size as its own screen size; draw later writes the size
		// back into the layout.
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
		return entry;
	}
	@Override
	public final TileCell newCell() {
		AppEntryView cell = new AppEntryView();
		// Cells made here get state.createCopy() but no handler, so their update skips the cache
		// clear.
		cell.attachLayout(state.createCopy());
		return cell;
	}
	@Override
	public final void onHide() {
		// onHide and onShow only toggle the ready flag.
		this.ready = false;
	}
	@Override
	public final void onShow() {
		this.ready = true;
	}
}

/*
 * Shows a DayEntry as a list cell, with a check sprite at element 5 and a number label at element
 * 3. onShow saves the item, its index and its checked flag in the last* fields. draw compares the
 * current entry with those saved fields and calls onShow again when any of them differ, so the
 * layout follows changes made to a bound entry. Nothing is drawn while item is null.
 */
package app.village4;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.membercard.DayEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ToggleView extends TileCell {
	public DayEntry item;
	public LayoutNode state;
	public UiCache handler;
	/**
	 * Snapshot from the last onShow, compared by draw to detect changes.
	 */
	public DayEntry lastItem;
	public int lastId;
	public boolean lastChecked;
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
		// Refresh the view when the item or its shown state has changed
		if (lastItem != item) {
			onShow();
		}
		if (item != null) {
			if (lastId != item.index) {
				onShow();
			}
			if (lastChecked != item.checked) {
				onShow();
			}
			// A null item draws nothing, not even an empty cell.
			state.draw(canvas);
		}
	}
	@Override
	public final void onLayout(Canvas2 canvas, int counter, int step) {
	}
	@Override
	public final void setItem(Actor item) {
		this.item = (DayEntry) item;
	}
	public final void attachLayout(LayoutNode layout) {
		state = layout;
		// The resourceId is fixed at 2 and never changed by draw.
		state.resourceId = 2;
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
		return item;
	}
	@Override
	public final TileCell newCell() {
		LayoutNode nodes = state.createCopy();
		ToggleView cell = new ToggleView();
		cell.attachLayout(nodes);
		return cell;
	}
	@Override
	public final void onHide() {
	}
	@Override
	public final void onShow() {
		lastItem = item;
		SpriteElement elem = (SpriteElement) state.findById(5);
		// A null item hides the sprite and returns before lastId and lastChecked are updated,
		// leaving lastItem null.
		if (item == null) {
			elem.visible = false;
			return;
		}
		lastChecked = item.checked;
		lastId = item.index;
		elem.visible = item.checked;
		TiledImageLayer layer = (TiledImageLayer) state.findById(3);
		// The label is one-based: index 0 shows "1", index 6 shows "7".
		layer.image = Text.valueOf(item.index + 1);
	}
}

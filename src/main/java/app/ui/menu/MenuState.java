/*
 * Acts both as one row of the blacklist ScrollList and as the template that makes more rows. setup
 * stores a layout and a listener and takes the cell size from the layout. newCell copies the
 * layout and shares the same listener. onShow puts the item's label into layout element 78, and
 * draw places and sizes the layout over the cell. runTasks sends a tap on frame 77 to the listener
 * together with the row's MapPoint.
 */
package app.ui.menu;

import engine.Actor;

import app.dialog.TileCell;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.model3.MapPoint;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuState extends TileCell {

	public LayoutNode menuModel;
	public MapPoint menuItem;
	public Listener listener;
	public UiCache renderer;

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action ev) {
		Group.addChild(this, child, ev);
	}

	@Override
	public final void removeChild(Widget child, Action ev) {
		Group.removeChild(this, child, ev);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void update() {
		// Only the template built by MenuController gets a renderer. Cells made by newCell have
		// none, which is why the null check is needed.
		if (renderer != null) renderer.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text text, boolean includeDisabled) {
		return Group.findChildAt(this, text, includeDisabled);
	}

	@Override
	public final void draw(Canvas2 g) {
		// Children are drawn first and the layout goes over them, the reverse of MenuController's
		// order.
		Group.drawChildren(this, g);
		{
			menuModel.posX = (short) Widget.originX(this);
			menuModel.posY = (short) Widget.originY(this);
			menuModel.width2 = (short) screenX;
			menuModel.height2 = (short) screenY;
			menuModel.alpha = Canvas2.blend(opacity, pointerState);
			menuModel.draw(g);
		}
	}

	@Override
	public final void onLayout(Canvas2 g, int x, int y) {}

	@Override
	public final void onHide() {}

	@Override
	public final void onShow() {
		TiledImageLayer layer = (TiledImageLayer) menuModel.findById(78);
		layer.image = menuItem.label;
	}

	@Override
	public final void runTasks() {
		Group.updateChildren(this);
		{
			int frame = menuModel.renderFrame();
			// A frame id only counts when a tap happened on this frame.
			if (Input.isTapped()) {
				switch (frame) {
					case 77:
						if (listener != null) listener.onComplete(menuItem);
						break;
					default:
						break;
				}
			}
		}
		Group.dispatchInput(this);
	}

	@Override
	public final void setItem(Actor entry) {
		// Entries must be MapPoint instances, or the cast fails.
		menuItem = (MapPoint) entry;
	}

	@Override
	public final Actor getItem() {
		return menuItem;
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode model = menuModel.createCopy();
		MenuState state = new MenuState();
		{
			state.setup(model, listener);
		}
		return state;
	}

	public final void setup(LayoutNode model, Listener l) {
		menuModel = model;
		listener = l;
		menuModel.resourceId = 66;
		menuModel.hasPendingTasks();
		// The cell size comes from the layout's width2 and height2, and draw writes these values
		// back on every frame.
		screenX = menuModel.width2;
		screenY = menuModel.height2;
	}
}

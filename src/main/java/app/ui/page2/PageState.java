/*
 * Draws one row whose item is a HeatList. onShow picks one of three texts for layout element 3
 * from the item's value. draw switches the layout between resource 3 when selected and resource 2
 * otherwise. newCell copies the layout for each new row. isTappable returns false, and runTasks
 * only advances the layout's frame.
 */
package app.ui.page2;

import engine.Actor;

import app.dialog.TileCell;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.model3.GameTextLookup;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PageState extends TileCell {

	public LayoutNode pageModel;
	public HeatList menuItem;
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
		if (renderer != null) renderer.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text text, boolean includeDisabled) {
		return Group.findChildAt(this, text, includeDisabled);
	}

	@Override
	public final void draw(Canvas2 g) {
		{
			pageModel.posX = (short) Widget.originX(this);
			pageModel.posY = (short) Widget.originY(this);
			pageModel.width2 = (short) screenX;
			pageModel.height2 = (short) screenY;
			pageModel.alpha = Canvas2.blend(opacity, pointerState);
			// Selection is applied again on every draw, so the resourceId 2 set by setPageModel
			// only holds until the first draw.
			if (selected) pageModel.resourceId = 3;
			else pageModel.resourceId = 2;
			pageModel.draw(g);
		}
	}

	@Override
	public final void onLayout(Canvas2 g, int x, int y) {}

	@Override
	public final void runTasks() {
		pageModel.renderFrame();
	}

	@Override
	public final void onHide() {}

	@Override
	public final void onShow() {
		TiledImageLayer layer = (TiledImageLayer) pageModel.findById(3);
		// A value outside 0 to 2 leaves the layer's previous image in place.
		switch (menuItem.value) {
			case 0:
				layer.image = GameTextLookup.getText(554224);
				break;
			case 1:
				layer.image = GameTextLookup.getText(554233);
				break;
			case 2:
				layer.image = GameTextLookup.getText(554232);
				break;
			default:
				break;
		}
	}

	@Override
	public final void setItem(Actor entry) {
		// Items must be HeatList instances, or the cast fails.
		menuItem = (HeatList) entry;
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
		LayoutNode model = pageModel.createCopy();
		PageState state = new PageState();
		{
			state.setPageModel(model);
		}
		return state;
	}

	public final void setPageModel(LayoutNode model) {
		pageModel = model;
		pageModel.resourceId = 2;
		pageModel.hasPendingTasks();
		// The cell size is read from the layout once, after resourceId 2 is set. draw writes it
		// back on every frame.
		screenX = pageModel.width2;
		screenY = pageModel.height2;
	}
}

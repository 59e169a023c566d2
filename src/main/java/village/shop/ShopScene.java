/*
 * Shows one RewardEntry as a list cell, with its label in element 2 of layout resource 1.
 * attachCanvas selects the resource and takes the cell size from it. newCell copies the layout and
 * repeats that step, so cells never share a LayoutNode. draw calls onShow whenever the entry's
 * count differs from version, which re-reads the label.
 */
package village.shop;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.shop.product.RewardEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ShopScene extends TileCell {
	public RewardEntry shopData;
	public LayoutNode canvas;
	public UiCache ui;
	/**
	 * shopData.count as it was at the last onShow; a change makes draw refresh the label.
	 */
	public int version;
	
	public ShopScene() {
	}

	@Override
	public final Widget findChild(Text token, boolean includeSelf) {
		return Group.findChildAt(this,token,includeSelf);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		if (ui != null) {
			ui.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action act) {
		Widget.addTask(this,act);
	}

	@Override
	public final void addChild(Widget child, Action task) {
		Group.addChild(this,child,task);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		Group.drawChildren(this,canvas);

		// The label is re-read only when count has changed since the last onShow.
		if (version!=shopData.count)
			onShow();

		final LayoutNode layout=this.canvas;
		layout.posX=(short) originX(this);
		layout.posY=(short) originY(this);
		// Stretches the layout to the size the list gave the cell.
		layout.width2=(short) screenX;
		layout.height2=(short) screenY;

		int alpha=Canvas2.blend(opacity, pointerState);
		layout.alpha=alpha;
		layout.draw(canvas);
		
	}

	public final void attachCanvas(LayoutNode view) {
		this.canvas=view;
		
		final int ITEM_VIEW=1;
		view.resourceId=ITEM_VIEW;
		view.hasPendingTasks();

		// The cell takes its initial size from resource 1's layout.
		screenX=view.width2;
		screenY=view.height2;
	}


	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}

	@Override
	public final void setItem(Actor item) {
		this.shopData=(RewardEntry) item;
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);

		LayoutNode view=this.canvas;
		// The frame's event result is not used; the cell only advances its layout.
		view.renderFrame();

		Group.dispatchInput(this);
	}

	@Override
	public final void removeChild(Widget child, Action task) {
		Group.removeChild(this,child,task);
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
		return shopData;
	}

	@Override
	public final TileCell newCell() {
		LayoutNode view=canvas.createCopy();
		ShopScene scene=new ShopScene();
		scene.attachCanvas(view);

		return scene;
	}

	@Override
	public final void onHide() {
	}


	@Override
	public final void onShow() {
		final int NAME_LABEL=2;
		
		final RewardEntry data=this.shopData;
		this.version=data.count;

		AnimatedLayer nameLabel=(AnimatedLayer) canvas.findById(NAME_LABEL);

		nameLabel.name=data.label;
	}
}

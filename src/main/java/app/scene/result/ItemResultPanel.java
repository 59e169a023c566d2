/*
 * Result list cell that shows one Product through a copied layout node. attach binds the node,
 * sets its resourceId to 2 and takes the cell size from it, and newCell clones the node into a
 * fresh cell the same way. onShow fills the icon, name, description and price description from the
 * item. draw pushes the widget's position, size and blended alpha into the node before drawing it,
 * and runTasks advances the node's frame.
 */
package app.scene.result;

import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.shop.product.Product;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ItemResultPanel extends TileCell {
	/**
	 * Layout node used for all drawing and element lookups; it stays unset until attach runs.
	 */
	public LayoutNode state;
	public UiCache view;
	public Product item;

	@Override
	public final Widget findChild(Text name, boolean mode) {
		return Group.findChildAt(this, name, mode);
	}
	
	@Override
	public final Rect findById(int id) {
		return null;
	}
	
	@Override
	public final void update() {
		// Only a cell that owns a UI cache clears it; cells made by newCell get none, so they skip
		// this step.
		if (this.view != null) this.view.clear();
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
		// The widget's geometry is copied into the node on every draw, narrowed to short, so the
		// node follows moves and resizes.
		this.state.posX = (short)Widget.originX(this);
		this.state.posY = (short)Widget.originY(this);
		this.state.width2 = (short)this.width;
		this.state.height2 = (short)this.height;
		this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.state.draw(canvas);
	}
	
	@Override
	public final void runTasks() {
		this.state.renderFrame();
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
		return this.item;
	}
	
	@Override
	public final void setItem(Actor item) {
		this.item = (Product)item;
	}
	
	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}
	
	@Override
	public final TileCell newCell() {
		// Each new cell gets its own copy of the node, so element changes made in onShow do not
		// leak between cells.
		LayoutNode comp = this.state.createCopy();
		ItemResultPanel g = new ItemResultPanel();
		g.attach(comp);
		return g;
	}
	
	/**
	 * Binds a layout node and takes the cell's width and height from it after setting resourceId
	 * to 2.
	 */
	public final void attach(LayoutNode comp) {
		this.state = comp;
		this.state.resourceId = 2;
		this.state.hasPendingTasks();
		this.width = this.state.width2;
		this.height = this.state.height2;
	}
	
	@Override
	public final void onShow() {
		CenteredImageElement image = (CenteredImageElement)this.state.findById(1);
		ObjectList list = this.state.owner.getFrames(7);
		int cnt = list.size();
		int idx = this.item.status;
		// The icon frame is status plus one, falling back to status when that reaches the frame
		// count: status 2 with 5 frames gives frame 3, status 4 with 5 frames gives frame 4.
		int page = idx + 1;
		if (page >= cnt) page = idx;
		image.image = (Response)list.get(page);
		((TiledImageLayer)this.state.findById(2)).image = this.item.productName;
		((AnimatedLayer)this.state.findById(3)).name = this.item.description;
		((TiledImageLayer)this.state.findById(4)).image = this.item.priceDesc;
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
}

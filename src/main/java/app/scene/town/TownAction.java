/*
 * List cell that shows one cached PurchaseEvent by looking its sku up in the product catalog.
 * onShow fills the icon, name, description and price from that product and records the sku it
 * used. draw refreshes the cell when a different event now sits in it, then draws the layout node
 * with the widget's current geometry. When the node reports 14 while input is active, runTasks
 * submits the event through startIosPay with the product's store price and currency.
 */
package app.scene.town;

import app.dialog.TileCell;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.shop.product.CurrencyProduct;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import billing.PurchaseEvent;

public final class TownAction extends TileCell {
	public UiCache tiles;
	public LayoutNode camera;
	/**
	 * The event this cell shows; setItem assigns it, and its sku is the catalog key.
	 */
	public PurchaseEvent unitList;
	/**
	 * Sku used by the last onShow; draw compares it with the current event's sku to detect that
	 * the cell was handed another event.
	 */
	public Text target;
	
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
		if (this.tiles != null) this.tiles.clear();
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
		// Position, size and blended alpha are copied into the node on every frame, narrowed to
		// short.
		this.camera.posX = (short)Widget.originX(this);
		this.camera.posY = (short)Widget.originY(this);
		this.camera.width2 = (short)this.width;
		this.camera.height2 = (short)this.height;
		this.camera.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// refresh the cell when it now shows another purchase
		if (!this.unitList.sku.matches(this.target)) this.onShow();
		this.camera.draw(canvas);
	}
	
	@Override
	public final void runTasks() {
		switch (this.camera.renderFrame()) {
		case 14: {
			// Result 14 is ignored when input is inactive, so no pay request starts on that tick.
			if (!Input.isActive()) return;
			// The product is looked up by sku again on each tap, so the current catalog entry
			// supplies price and currency.
			CurrencyProduct val = (CurrencyProduct)game.catalog.products.getViewByKey(this.unitList.sku);
			switch (val.type) {
			case 1:
				// The event is submitted with a null listener, so this cell attaches no follow-up
				// handler to the request.
				game.session.itemModule.startIosPay(null, this.unitList, val.store.price, val.currency);
				break;						
			default:
				game.session.itemModule.startIosPay(null, this.unitList, val.store.price, val.currency);
				break;
			}
		} break;
		}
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
		return this.unitList;
	}
	
	@Override
	public final void setItem(Actor item) {
		this.unitList = (PurchaseEvent)item;
	}
	
	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}
	
	@Override
	public final TileCell newCell() {
		// Each new cell gets its own copy of the node and no UI cache, so its update skips the
		// clear.
		LayoutNode cam = this.camera.createCopy();
		TownAction a = new TownAction();
		a.attach(cam);
		return a;
	}
	
	/**
	 * Binds a layout node, sets its resourceId to 2 and takes the cell's width and height from it.
	 */
	public final void attach(LayoutNode cam) {
		this.camera = cam;
		this.camera.resourceId = 2;
		this.camera.hasPendingTasks();
		this.width = this.camera.width2;
		this.height = this.camera.height2;
	}
	
	@Override
	public final void onShow() {
		// target is recorded first so that draw stops calling onShow once this sku is displayed.
		this.target = this.unitList.sku;
		CurrencyProduct val = (CurrencyProduct)game.catalog.products.getViewByKey(this.unitList.sku);
		CenteredImageElement icon = (CenteredImageElement)this.camera.findById(1);
		ObjectList imgs = this.camera.owner.getFrames(7);
		int cnt = imgs.size();
		// Status selects the icon frame and is clamped to the last one: status 5 with 3 frames
		// gives frame 2.
		if (val.status < cnt) icon.image = (Response)imgs.get(val.status); else icon.image = (Response)imgs.get(cnt - 1);
		TiledImageLayer image = (TiledImageLayer)this.camera.findById(2);
		image.image = val.productName;
		AnimatedLayer desc = (AnimatedLayer)this.camera.findById(3);
		desc.name = val.description;
		TiledImageLayer pr = (TiledImageLayer)this.camera.findById(4);
		pr.image = val.formatPrice();
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
}

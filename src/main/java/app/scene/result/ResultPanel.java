/*
 * Result list cell that shows one CurrencyProduct through a copied layout node. attach binds the
 * node and sizes the cell from it, and newCell clones the node into a fresh cell. onShow picks the
 * icon frame from the product's status and caches the name, level and exp label elements. draw
 * then rewrites those labels on every frame before drawing the node, so onShow has to run before
 * the first draw.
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
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.shop.product.CurrencyProduct;
import app.shop.product.ShopText;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ResultPanel extends TileCell {
	public LayoutNode state;
	public UiCache view;
	/**
	 * Cached by onShow from elements 2, 3 and 4; draw writes to them, so they are null until
	 * onShow has run.
	 */
	public TiledImageLayer nameLabel;
	public CurrencyProduct unit;
	public AnimatedLayer levelLabel;
	public TiledImageLayer expLabel;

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
		this.state.posX = (short)Widget.originX(this);
		this.state.posY = (short)Widget.originY(this);
		this.state.width2 = (short)this.width;
		this.state.height2 = (short)this.height;
		this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
		// A product with no store record shows the same looked-up text 78258 in all three labels.
		if (this.unit.store == null) {
			Text val = ShopText.lookup(78258);
			this.nameLabel.image = val;
			this.levelLabel.name = val;
			this.expLabel.image = val;
		} else {
			this.nameLabel.image = this.unit.productName;
			// game is inherited from the base widget; only zone 29 rewrites the description.
			switch (game.zoneId) {
			case 29: {
				// In zone 29 each occurrence of p gets a '|' inserted right after it, so a
				// description "ApB" becomes "Ap|B" when p is that text.
				Text p = new Text("\u63db");
				Text n = new Text("\u63db|");
				Text raw = this.unit.description.replace(p, n);
				this.levelLabel.name = raw;
			} break;
			default:
				this.levelLabel.name = this.unit.description;
			}
			// The price label takes the product's formatPrice text instead of a stored field.
			this.expLabel.image = this.unit.formatPrice();
		}
		// The labels are written before the node draws, so every frame shows the product's current
		// data.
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
		return this.unit;
	}
	
	@Override
	public final void setItem(Actor item) {
		this.unit = (CurrencyProduct)item;
	}
	
	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}
	
	@Override
	public final TileCell newCell() {
		// Each new cell gets its own copy of the node and no view cache, so its update skips the
		// clear.
		LayoutNode comp = this.state.createCopy();
		ResultPanel g = new ResultPanel();
		g.attach(comp);
		return g;
	}
	
	/**
	 * Binds a layout node, sets its resourceId to 2 and takes the cell's width and height from it.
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
		CenteredImageElement icon = (CenteredImageElement)this.state.findById(1);
		ObjectList list = this.state.owner.getFrames(7);
		int cnt = list.size();
		// Status selects the frame directly and is clamped to the last frame: status 2 with 4
		// frames gives frame 2, status 7 gives frame 3.
		if (this.unit.status < cnt) icon.image = (Response)list.get(this.unit.status); else icon.image = (Response)list.get(cnt - 1);
		// Child 6 is shown only for status 0 and hidden otherwise.
		((CenteredImageElement)this.state.findById(6)).visible = this.unit.status == 0;
		this.nameLabel = (TiledImageLayer)this.state.findById(2);
		this.levelLabel = (AnimatedLayer)this.state.findById(3);
		this.expLabel = (TiledImageLayer)this.state.findById(4);
	}
	
	@Override
	public final void onHide() {
	}
	
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
}

/*
 * Cell used by the wedding screen's paged lists to show one description text. A prototype gets its
 * own UI cache and view 159 through setPosition. newCell copies that layout and size into new
 * cells, which get no UI cache of their own. setItem stores the text and marks the cell dirty, and
 * the next runTasks lays the text out with TextPager and fits the cell height to it.
 */
package app.wedding;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class WeddingState extends TileCell {
	public LayoutNode layout;

	public UiCache scene;

	public Text message;

	public AnimatedLayer widget;

	/* set when a new item arrives and the text must be laid out again */
	public boolean dirty;

	public WeddingState () {
	}

	private void bindLayout(LayoutNode node) {
		this.layout = node;
		this.layout.resourceId = 6;
		// Element 34 supplies the text settings used for layout and also receives the text.
		this.widget = (AnimatedLayer)this.layout.findById(34);
	}

	@Override
	public Widget findChild(Text name, boolean recursive) { return Group.findChildAt(this, name, recursive); }

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void update() {
		// Cells made by newCell never set scene, hence the null check.
		if (this.scene != null) this.scene.clear();
		Group.updateChildren(this);
	}

	public void setPosition(int width, int height) {
		this.scene = game.createUiCache();
		this.scene.loadScreen(159, -1);
		LayoutNode node = this.scene.createView(159);
		this.screenX = width;
		this.screenY = height;
		this.bindLayout(node);
	}

	@Override
	public void queueTask(Action action) { Widget.addTask(this, action); }

	@Override
	public void addChild(Widget child, Action action) { Group.addChild(this, child, action); }

	@Override
	public void draw(Canvas2 canvas) {
		this.layout.posX = (short)Widget.originX(this);
		this.layout.posY = (short)Widget.originY(this);
		// Size is pushed to the layout on each draw because runTasks can change screenY after a
		// new item arrives.
		this.layout.width2 = (short)this.screenX;
		this.layout.height2 = (short)this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
	}

	@Override
	public void onLayout(Canvas2 canvas, int x, int y) {}

	@Override
	public void setItem(Actor item) {
		this.dirty = true;
		this.message = (Text)item;
	}

	@Override
	public void runTasks() {
		Group.layoutChildren(this); Group.dispatchInput(this);

		if (this.dirty) {
			this.dirty = false;

			TextPager pager = new TextPager();

			pager.setSize(this.screenX, this.screenY);
			pager.setOptions(this.widget.speed, 0, 0, this.widget.frameWidth, this.widget.frameHeight, this.widget.frameCount, this.widget.direction, this.widget.lineSpacing);
			pager.layoutText(this.message);
			pager.updateViewHeight();
			// Height follows the laid-out text but never drops below 20; for example, a view
			// height of 12 becomes 20.
			this.screenY = pager.viewHeight;
			this.screenY = MathUtil.max(this.screenY, 20);
			this.widget.name = this.message;
		}

		this.layout.renderFrame();

		Group.updateChildren(this);
	}

	@Override
	public void removeChild(Widget child, Action action) { Group.removeChild(this, child, action); }

	@Override
	public boolean hasPendingTasks() { return Widget.hasPending(this); }

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public Actor getItem() {
		return this.message;
	}

	@Override
	public void onHide() {}

	@Override
	public void onShow() {}

	@Override
	public TileCell newCell() {
		LayoutNode copy = this.layout.createCopy();
		WeddingState cell = new WeddingState();
		cell.screenX = this.screenX;
		cell.screenY = this.screenY;
		cell.bindLayout(copy);
		return cell;
	}
}

/*
 * A list cell that shows one WeddingDay in the engagement time list. The first instance is bound
 * to a layout node and serves ListView as a template. newCell binds each new cell to a copy of
 * that layout. setItem stores the day, onShow writes its label, runTasks toggles layers by
 * selection and page parity, and draw paints only when a day is set.
 */
package app.wedding.engagement;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.config.NameResolver;
import app.dialog.TileCell;
import app.session2.WeddingDay;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class TimeSlotPanel extends TileCell {

	public UiCache uiCache;
	public LayoutNode layout;
	public WeddingDay pending;
	public FillLayer firstChoice;
	public FillLayer titleRow;
	public FillLayer secondChoice;

	@Override
	public Widget findChild(Text name, boolean useDraw) {
		return Group.findChildAt(this, name, useDraw);
	}

	@Override
	public Rect findById(int id) {
		return null;
	}

	@Override
	public void update() {
		// Cells made by newCell never get a uiCache, hence the null check.
		if (uiCache!=null)
			uiCache.clear();
		Group.updateChildren(this);
	}

	@Override
	public void queueTask(Action act) {
		Widget.addTask(this, act);
	}

	@Override
	public void addChild(Widget w, Action act) {
		Group.addChild(this, w, act);
	}

	@Override
	public void draw(Canvas2 g) {
		layout.posX = (short) Widget.originX(this);
		layout.posY = (short) Widget.originY(this);
		layout.width2 = (short) width;
		layout.height2 = (short) height;
		layout.alpha = Canvas2.blend(opacity, pointerState);
		// An empty cell still updates its layout geometry but draws nothing.
		if (pending != null) {
			layout.draw(g);
		}
	}

	@Override
	public void onLayout(Canvas2 g, int x, int y) {
	}

	@Override
	public void setItem(Actor data) {
		pending = (WeddingDay) data;
	}

	/**
	 * bind must run before draw, runTasks or onShow, because they dereference layout and the three
	 * layers it fetches here (ids 11, 9, 10) without checks.
	 */
	public void bind(LayoutNode layout) {
		this.layout = layout;
		this.layout.resourceId = 4;
		this.layout.hasPendingTasks();
		firstChoice = (FillLayer) this.layout.findById(11);
		secondChoice = (FillLayer) this.layout.findById(9);
		titleRow = (FillLayer) this.layout.findById(10);
		// Chained assignment: screenX and width both take the layout width, and screenY and height
		// both take its height.
		screenX = width = this.layout.width2;
		screenY = height = this.layout.height2;
	}

	@Override
	public void runTasks() {
		layout.renderFrame();
		if (pending!=null) {
			firstChoice.visible=selected;
			// firstChoice follows the selection. Even pages show titleRow and odd pages show
			// secondChoice: page 4 shows titleRow, page 3 shows secondChoice.
			if (pending.page%2==0) {
				titleRow.visible=true;
				secondChoice.visible=false;
			} else {
				titleRow.visible=false;
				secondChoice.visible=true;
			}
		}
	}

	@Override
	public void removeChild(Widget w, Action act) {
		Group.removeChild(this, w, act);
	}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public Actor getItem() {
		return pending;
	}

	@Override
	public TileCell newCell() {
		// Each new panel binds the node returned by createCopy and not the template's own node,
		// which draw and runTasks write position, size and visibility into.
		LayoutNode copiedLayout = layout.createCopy();
		TimeSlotPanel item = new TimeSlotPanel();
		item.bind(copiedLayout);
		return item;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
		TiledImageLayer label = (TiledImageLayer) layout.findById(34);
		if (pending != null) {
			// The label reads mode, text 22026, page, then text 22096. This is the same format
			// WeddingScene uses for its date label.
			label.image = Text.valueOf(pending.mode).append(NameResolver.nameOf(22026)).append(pending.page).append(NameResolver.nameOf(22096));
		} else {
			label.image = new Text("");
		}
	}

}

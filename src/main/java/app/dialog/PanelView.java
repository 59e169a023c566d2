package app.dialog;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Cells laid out at fixed places: item i gets a cell made from the sample cell, placed in rect
 * i of the given list (the formation's 3x3 slots, the city board's drop zones). A tap hands the
 * listener the cell's item; a drag and drop hands the handler a ClickEvent with the dragged cell.
 */
public final class PanelView extends Group {

	public PanelView() {
		items = null;
		selectedIndex = -1;
	}

	/**
	 * The sample cell is the template of every cell; rects holds one Rect per item, in the view's
	 * own coordinates.
	 */
	public static void setup(PanelView t, ObjectList items, TileCell sample, Listener listener, ObjectList rects) {
		t.items = items;
		t.sample = sample;
		sample.enabled = true;
		t.listener = listener;
		t.rects = rects;
	}

	/** The cell under the screen point, or null. */
	public TileCell getCellAt(int x, int y) {
		int index = indexAt(x, y);
		return index >= 0 ? (TileCell) children.get(index) : null;
	}

	private int indexAt(int x, int y) {
		x = Widget.toLocalX(this, x);
		y = Widget.toLocalY(this, y);
		if (!Rect.contains(0, 0, screenX, screenY, x, y)) {
			return -1;
		}
		int count = children.size();
		for (int i = 0; i < count; ++i) {
			TileCell cell = (TileCell) children.get(i);
			if (cell != null && Rect.contains(cell.left, cell.top, cell.screenX, cell.screenY, x, y)) {
				return i;
			}
		}
		return -1;
	}

	/** Makes the cells follow the items again (after items were swapped or replaced). */
	public void refresh() {
		if (items == null) {
			return;
		}
		int numItems = items.size();
		if (children.size() != numItems) {
			children.setSize(numItems);
		}
		for (int i = 0; i < numItems; ++i) {
			Actor item = items.get(i);
			TileCell cell = (TileCell) children.get(i);
			if (cell == null) {
				cell = sample.newCell();
				cell.enabled = true;
				cell.container = this;
				cell.index = i;
				cell.setItem(item);
				children.set(i, cell);
				// a cell shows from the start: it takes its layout's elements (onShow) before its
				// first step, as the scrolling lists' cells do when they come into view
				cell.onShow();
			} else if (cell.getItem() != item) {
				cell.index = i;
				cell.setItem(item);
			}
			// A cell past the last rect keeps the last place.
			Rect r = (Rect) rects.get(i < rects.size() ? i : rects.size() - 1);
			cell.left = r.x;
			cell.top = r.y;
			cell.screenX = r.width;
			cell.screenY = r.height;
		}
	}

	@Override
	public Widget findChild(Text id, boolean recurse) {
		return Group.findChildAt(this, id, recurse);
	}

	/** The screen rect of cell index, or null past the last cell. */
	@Override
	public Rect findById(int index) {
		if (index < 0 || index >= children.size()) {
			return null;
		}
		TileCell cell = (TileCell) children.get(index);
		Rect rect = new Rect();
		rect.x = Widget.originX(cell);
		rect.y = Widget.originY(cell);
		rect.width = cell.screenX;
		rect.height = cell.screenY;
		return rect;
	}

	@Override
	public void update() {
		if (sample != null) {
			sample.update();
		}
		Group.updateChildren(this);
	}

	@Override
	public void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public void addChild(Widget child, Action onComplete) {
		Group.addChild(this, child, onComplete);
	}

	@Override
	public void removeChild(Widget child, Action onComplete) {
		Group.removeChild(this, child, onComplete);
	}

	@Override
	public void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks() {
		refresh();
		Group.layoutChildren(this);
		Group.dispatchInput(this);
		if (Input.isTapped()) {
			int index = indexAt(Input.getX(), Input.getY());
			if (index >= 0) {
				Input.consume();
				selectedIndex = index;
				if (listener != null) {
					game.sound.play(0);
					listener.onComplete(((TileCell) children.get(index)).getItem());
				}
			}
		} else if (Input.isDragging() && !dragging && handler != null) {
			int index = indexAt(Input.getX(), Input.getY());
			if (index >= 0) {
				TileCell cell = (TileCell) children.get(index);
				if (cell.isTappable()) {
					selectedIndex = index;
					dragging = true;
					game.rootScreen.cell = cell;
				}
			}
		}
		if (Input.isReleased(134217728) && dragging) {
			ClickEvent drop = new ClickEvent();
			drop.x = Input.getX();
			drop.y = Input.getY();
			drop.target = (TileCell) children.get(selectedIndex);
			dragging = false;
			game.rootScreen.cell = null;
			handler.onComplete(drop);
		}
	}

	// The items shown, one cell each, and the place of each cell.
	public ObjectList items;
	public ObjectList rects;
	public TileCell sample;
	// Tap listener (gets the item) and drop handler (gets a ClickEvent).
	public Listener listener;
	public Listener handler;
	public int selectedIndex;
	public boolean dragging;
}

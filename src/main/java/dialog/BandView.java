/*
 * Each frame runTasks first calls syncCells, so children stay matched index by index with the
 * adapter and rects. It then lays out the children, passes input down and hit-tests a tap against
 * the cells. setup must run before the first frame: syncCells and the tap test read adapter, rects
 * and the first cell it stores.
 */
package dialog;

import engine.Actor;
import app.dialog.TileCell;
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
 * A band of cells at fixed places: cell i shows adapter item i inside rects[i]; a tap selects the
 * cell (selectedCell) and hands its item to the click listener.
 */
public final class BandView extends Group {
	public ObjectList adapter;
	public ObjectList rects;
	public TileCell focusedCell;
	public Listener clickListener;
	/**
	 * Stays -1 until the first tap on a cell; this class never resets it.
	 */
	public int selectedCell = -1;

	public static void setup(BandView view, ObjectList adapter, TileCell firstCell,
			Listener clickListener, ObjectList rects) {
		view.adapter = adapter;
		view.focusedCell = firstCell;
		// The first cell serves only as the template for newCell; it is never put into children
		// itself.
		firstCell.enabled = true;
		view.clickListener = clickListener;
		view.rects = rects;
	}

	/**
	 * One cell per item, up to the number of places; new cells are made from the first cell.
	 */
	public void syncCells() {
		// Cells are capped by whichever list is shorter: 5 items and 3 rects give 3 cells, and
		// items 3 and 4 are not shown.
		int count = Math.min(adapter.size(), rects.size());
		if (children.size() > count) {
			// Drops trailing cells when the adapter or rects shrank since the last sync.
			children.setSize(count);
		}
		for (int i = 0; i < count; i++) {
			Actor item = adapter.get(i);
			// A null cell means index i is past the cells that already exist. Cells are appended
			// in order, so add puts the new one at index i.
			TileCell cell = (i < children.size()) ? (TileCell) children.get(i) : null;
			if (cell == null) {
				cell = focusedCell.newCell();
				cell.enabled = true;
				cell.container = this;
				cell.index = i;
				Rect rect = (Rect) rects.get(i);
				Widget.setBounds(cell, rect.x, rect.y, rect.width, rect.height);
				cell.setItem(item);
				children.add(cell);
			} else if (cell.getItem() != item) {
				cell.setItem(item);
			}
		}
	}

	@Override
	public Widget findChild(Text id, boolean _recurse) {
		return Group.findChildAt(this, id, _recurse);
	}

	@Override
	public Rect findById(int index) {
		// Returns the place rect even when no cell fills it yet; any index outside rects gives
		// null.
		return (index >= 0 && index < rects.size()) ? (Rect) rects.get(index) : null;
	}

	@Override
	public void update() {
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
	public void draw(Canvas2 canvas) {
		Group.drawChildren(this, canvas);
	}

	@Override
	public void runTasks() {
		// Syncing first means cells made this frame are laid out and hit-tested in the same frame.
		syncCells();
		Group.layoutChildren(this);
		Group.dispatchInput(this);
		if (Input.isTapped()) {
			int x = Widget.toLocalX(this, Input.getX());
			int y = Widget.toLocalY(this, Input.getY());
			int count = children.size();
			for (int i = 0; i < count; i++) {
				TileCell cell = (TileCell) children.get(i);
				// The tap is in local coordinates. The first cell containing it wins, and the tap
				// is consumed even when no listener is set.
				if (Rect.contains(cell.left, cell.top, cell.screenX, cell.screenY, x, y)) {
					Input.consume();
					selectedCell = i;
					if (clickListener != null) {
						game.sound.play(0);
						clickListener.onComplete(cell.getItem());
					}
					break;
				}
			}
		}
	}

	@Override
	public void removeChild(Widget child, Action onComplete) {
		Group.removeChild(this, child, onComplete);
	}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}

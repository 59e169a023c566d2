/*
 * refresh orders items with the sorter and then rebuilds children as a fresh list in that order. A
 * cell whose item is still present is reused; any other item gets a new cell. Each frame runTasks
 * handles a tap, the start of a drag and its release. While a drag is active, the dragged cell is
 * also stored in game.rootScreen.cell, and it is cleared again on release.
 */
package dialog;

import engine.Actor;
import app.dialog.ClickEvent;
import app.dialog.TileCell;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * A free area holding a few items, one cell each (made from the first cell), drawn in the sorter's
 * order. A tap hands the item to the click listener; a drag dropped anywhere hands a ClickEvent to
 * listener.
 */
public final class SlotList extends Group {
	public ObjectList items;
	public TileCell focusedCell;
	public Listener clickListener;
	public Listener listener;
	public ViewSorter sorter;
	/**
	 * The cell under a drag from its start until release; null when no drag is active.
	 */
	public TileCell dragged;
	// Set once the cells have settled; until then each cell places itself.
	public boolean ready;

	public static void setup(SlotList list, ObjectList items, TileCell firstCell,
			Listener clickListener, ViewSorter sorter) {
		list.items = items;
		list.focusedCell = firstCell;
		firstCell.enabled = true;
		list.clickListener = clickListener;
		list.sorter = sorter;
	}

	/**
	 * Rebuilds the cells from items; call after changing items.
	 */
	public void refresh() {
		if (sorter != null) {
			ViewSorter.sort(items, sorter, false);
		}
		int count = items.size();
		ObjectList cells = new ObjectList();
		for (int i = 0; i < count; i++) {
			Actor item = items.get(i);
			TileCell cell = null;
			// Old cells are matched by item identity. An item listed twice is given the same cell
			// both times, and that cell's index ends up as the later position.
			for (int j = 0; j < children.size(); j++) {
				TileCell old = (TileCell) children.get(j);
				if (old.getItem() == item) {
					cell = old;
					break;
				}
			}
			if (cell == null) {
				cell = focusedCell.newCell();
				cell.enabled = true;
				cell.container = this;
				// New cells span the whole area; nothing here places them at a slot.
				Widget.setBounds(cell, 0, 0, screenX, screenY);
				cell.setItem(item);
			}
			cell.index = i;
			cells.add(cell);
		}
		// Swapping in the new list drops the cells of items no longer in items.
		children = cells;
	}

	private TileCell cellAt(int x, int y) {
		// Scans backwards, so the matching cell latest in children order wins.
		for (int i = children.size() - 1; i >= 0; i--) {
			TileCell cell = (TileCell) children.get(i);
			if (Rect.contains(cell.left, cell.top, cell.screenX, cell.screenY, x, y)) {
				return cell;
			}
		}
		return null;
	}

	@Override
	public Widget findChild(Text id, boolean _recurse) {
		return Group.findChildAt(this, id, _recurse);
	}

	@Override
	public Rect findById(int index) {
		return null;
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
		Group.layoutChildren(this);
		Group.dispatchInput(this);
		int x = Widget.toLocalX(this, Input.getX());
		int y = Widget.toLocalY(this, Input.getY());
		if (Input.isTapped()) {
			TileCell cell = cellAt(x, y);
			if (cell != null) {
				Input.consume();
				if (clickListener != null) {
					game.sound.play(0);
					clickListener.onComplete(cell.getItem());
				}
			}
		} else if (Input.isDragging() && dragged == null && listener != null) {
			dragged = cellAt(x, y);
			if (dragged != null) {
				dragged.highlighted = true;
				game.rootScreen.cell = dragged;
			}
		}
		// This check runs every frame whatever branch ran above. The event carries the raw Input
		// coordinates, not the local x and y.
		if (Input.isReleased(134217728) && dragged != null) {
			ClickEvent event = new ClickEvent();
			event.x = Input.getX();
			event.y = Input.getY();
			event.target = dragged;
			dragged.highlighted = false;
			dragged = null;
			game.rootScreen.cell = null;
			// The drag state is fully cleared before the listener runs, so the listener can start
			// work without seeing a stale dragged cell.
			listener.onComplete(event);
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

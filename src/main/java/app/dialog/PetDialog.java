package app.dialog;

import engine.Actor;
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
 * A free area where each item gets a cell made from the sample cell; the cells place themselves
 * (the couple pets wander in the house). The items are kept in the sorter's order, so cells
 * lower on the screen are drawn later. A tap on a cell picks its item (selection, handed to the
 * listener); while an item is picked the view is ready and the cells stand still.
 */
public final class PetDialog extends Group {
	public ObjectList items;
	public TileCell sample;
	public Listener listener;
	public ViewSorter sorter;
	public Actor selection;
	public boolean ready;

	public static void init(PetDialog t, ObjectList items, TileCell sample, Listener listener, ViewSorter sorter) {
		t.items = items;
		t.sample = sample;
		sample.enabled = true;
		t.listener = listener;
		t.sorter = sorter;
	}

	/** Sorts the items and makes the cells follow them, one cell each. */
	public void refresh() {
		if (items == null) {
			return;
		}
		if (sorter != null) {
			ViewSorter.sort(items, sorter, false);
		}
		int numItems = items.size();
		if (children.size() > numItems) {
			children.setSize(numItems);
		}
		for (int i = 0; i < numItems; ++i) {
			Actor item = items.get(i);
			TileCell cell = i < children.size() ? (TileCell) children.get(i) : null;
			if (cell == null) {
				cell = sample.newCell();
				cell.enabled = true;
				cell.container = this;
				cell.screenX = screenX;
				cell.screenY = screenY;
				cell.index = i;
				cell.setItem(item);
				children.add(cell);
			} else if (cell.getItem() != item) {
				cell.index = i;
				cell.setItem(item);
			}
		}
		ready = selection != null;
	}

	@Override
	public Widget findChild(Text id, boolean recurse) {
		return Group.findChildAt(this, id, recurse);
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
			int x = Widget.toLocalX(this, Input.getX());
			int y = Widget.toLocalY(this, Input.getY());
			if (Rect.contains(0, 0, screenX, screenY, x, y) && children.size() > 0) {
				// the cell nearest the front (drawn last) under the tap wins
				for (int i = children.size() - 1; i >= 0; --i) {
					TileCell cell = (TileCell) children.get(i);
					if (cell != null && Rect.contains(cell.left, cell.top, cell.screenX, cell.screenY, x, y)) {
						Input.consume();
						selection = cell.getItem();
						if (listener != null) {
							game.sound.play(0);
							listener.onComplete(selection);
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}

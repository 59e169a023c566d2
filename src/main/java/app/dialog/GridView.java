/*
 * Shows adapter items as fixed-size cells in pages of columns × rows that slide horizontally or
 * vertically. setup supplies the template cell, whose size every cell copies and whose newCell
 * builds one cell per adapter item in syncCells. Each runTasks pass resyncs the cells and
 * recomputes the grid. It turns pages on swipes, eases scrollOffset toward the current page,
 * repositions every cell and fires onShow or onHide on visibility changes. It then handles taps
 * and long-press drags, and calls selectIndex when selectedIndex no longer matches
 * prevSelectedIndex.
 */
package app.dialog;

import engine.Actor;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class GridView extends Group {

	public GridView() {
		adapter = null;
		cellSpacingX = 4;
		cellSpacingY = 4;
		selectedIndex = -1;
		prevSelectedIndex = -1;
		pendingPageIndex = -1;
	}

	/**
	 * cellWidth and cellHeight are read from the template's current screen size, so it should
	 * already be measured; every cell laid out later is forced to that size.
	 */
	public static void setup(GridView t, boolean horizontal,
			ObjectList adapter, TileCell sample_cell, Listener clickListener) {
		t.horizontal = horizontal;
		t.adapter = adapter;

		t.focusedCell = sample_cell;
		sample_cell.enabled = true;

		t.cellWidth = sample_cell.screenX;
		t.cellHeight = sample_cell.screenY;
		t.clickListener = clickListener;

	}

	/**
	 * Works in view-local coordinates, the space runTasks writes child.left and child.top in, and
	 * returns the first child containing the point; points outside the view give -1 even where a
	 * scrolled cell extends.
	 */
	private int indexAt(int x, int y) {

		x = Widget.toLocalX(GridView.this, x);
		y = Widget.toLocalY(GridView.this, y);

		if (Rect.contains(0, 0, screenX, screenY, x, y)) {

			int lastIndex = children.size();

			for (int i = 0; i < lastIndex; ++i) {
				TileCell child = (TileCell) children.get(i);
				if (Rect.contains(child.left, child.top, child.screenX,
						child.screenY, x, y)) {
					return i;
				}
			}
		}

		return -1;
	}

	public TileCell getCellAt(int x, int y) {
		int index = indexAt(x, y);
		return (index >= 0) ? (TileCell) children.get(index) : null;
	}

	@Override
	public Widget findChild(Text id, boolean _recurse) {
		return Group.findChildAt(this, id, _recurse);
	}

	@Override
	public Rect findById(int index) {
		if (children.size() > index) {
			Rect rect = null;
			TileCell c = (TileCell) children.get(index);
			rect = new Rect();
			rect.x = Widget.originX(c);
			rect.y = Widget.originY(c);
			rect.width = c.screenX;
			rect.height = c.screenY;
			return rect;
		}

		return null;
	}

	@Override
	public void update() {

		if (focusedCell != null) {
			focusedCell.update();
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
	public void draw(Canvas2 canvas) {
		// Clipping to the view's rectangle hides cells of neighbouring pages; restore keeps the
		// clip from reaching later drawing.
		canvas.save();

		canvas.clipRect(Widget.originX(this), Widget.originY(this), screenX,
				screenY);

		Group.drawChildren(this, canvas);
		canvas.restore();
	}

	@Override
	public void runTasks() {

		syncCells();

		Group.layoutChildren(this);

		// Counts one gap fewer than cells: width 200, cellWidth 44 and spacing 4 give (200+4)/48 =
		// 4 columns.
		columns = Math.max(1, (screenX + cellSpacingX) / (cellWidth + cellSpacingX));
		rows = Math.max(1, (screenY + cellSpacingY) / (cellHeight + cellSpacingY));

		// Centres the grid: (200 - 4*48 + 4)/2 = 6 pixels of margin on each side in the example.
		gridLeft = (screenX - columns * (cellWidth + cellSpacingX)
				+ cellSpacingX) / 2;
		gridTop = (screenY - rows * (cellHeight + cellSpacingY) + cellSpacingY) / 2;

		// Columns and rows are at least 1, so page_size is never 0 even if the view is smaller
		// than one cell.
		int page_size = columns * rows;
		int totalItems = (adapter != null) ? adapter.size() : children.size();

		// pageSize is a pixel distance between pages, not an item count: 6 + 192 + 6 - 4 = 200 in
		// the example, one view width.
		if (horizontal) {
			pageSize = gridLeft + columns * (cellWidth + cellSpacingX)
					+ gridLeft - cellSpacingX;
		} else {
			pageSize = gridTop + rows * (cellHeight + cellSpacingY) + gridTop
					- cellSpacingY;
		}
		// Rounds up, so 10 items at 8 per page give 2 pages, and 0 items give 0 pages and
		// pageIndex -1 below.
		pageCount = (totalItems + page_size - 1) / page_size;

		if (pageIndex >= pageCount) {
			pageIndex = pageCount - 1;
		} else if (pageCount > 0 && pageIndex < 0) {
			pageIndex = 0;
		}

		// swiping is decided once per press, by whether the press lands inside the view.
		if (Input.isPressed(134217728)) {
			swiping = Input.isInside(Widget.originX(this),
					Widget.originY(this), screenX, screenY);
		}

		if (swiping) {

			Group.dispatchInput(this);

			// a drag beyond 44 pixels turns the page
			if (longClickListener == null) {
				// Swipe paging is skipped when a long-click listener is set, since dragging then
				// picks up cells instead.
				if (Input.isDragging()) {

					if (horizontal) {
						int x = Input.getLastTouchX();
						// A negative delta means the pointer moved left, which advances a page;
						// clearing swiping stops one drag from turning several pages and skips tap
						// handling for the rest of the press.
						int deltaX = (Input.getX() - x);

						if (deltaX < -44) {
							nextPage();
							swiping = false;
						} else if (deltaX > 44) {
							prevPage();
							swiping = false;
						}

					} else {

						int y = Input.getLastTouchY();
						int deltaY = (Input.getY() - y);

						if (deltaY < -44) {
							nextPage();
							swiping = false;
						} else if (deltaY > 44) {
							prevPage();
							swiping = false;
						}

					}
				}
			}
		} else {
			// Children still get input, but with LayoutNode switched off for the dispatch and its
			// earlier state restored.
			boolean layoutEnabled = LayoutNode.isEnabled();
			LayoutNode.setEnabled(false);
			Group.dispatchInput(this);
			LayoutNode.setEnabled(layoutEnabled);
		}

		// animate
		if (pendingPageIndex >= 0) {
			// A queued page jump skips the animation: the offset lands on the target at once.
			pageIndex = pendingPageIndex;

			// scrollOffset is in hundredths of a pixel: page 2 with pageSize 200 targets -40000,
			// drawn as -400 pixels.
			scrollOffset = 100 * (0 - pageIndex * pageSize);
			pendingPageIndex = -1;

		} else {

			int targetOffset = 100 * (0 - pageIndex * pageSize);
			// Eases toward the current page's target; values above 0, the first page, are cut back
			// to 0.
			scrollOffset = MathUtil.approach(scrollOffset, targetOffset,
					MAX_SPEED_1, 100);
			if (scrollOffset > 0) {
				scrollOffset = 0;
			}
		}

		int lastChild = children.size();
		int w = cellWidth + cellSpacingX;
		int h = cellHeight + cellSpacingY;

		page_size = columns * rows;

		if (horizontal) {
			for (int i = 0; i < lastChild; ++i) {

				TileCell child = (TileCell) children.get(i);

				// Item i sits on page i / page_size and fills that page row by row: with 4 columns
				// and 2 rows, i = 13 is page 1, slot 5, column 1, row 1, so left = 6 + 200 + 48
				// plus the scroll.
				child.left = gridLeft + scrollOffset / 100
						+ (i / page_size) * pageSize + (i % page_size) % columns
						* w;
				child.top = gridTop + (i % page_size) / columns * h;
				child.screenX = cellWidth;
				child.screenY = cellHeight;

				// Only a cell overlapping the view counts as visible; ready remembers the last
				// state so onShow and onHide fire once per change.
				if (child.left < screenX) {
					if (child.left + child.screenX > 0) {

						if (child.top < screenY) {
							if (child.top + child.screenY > 0) {

								if (!child.ready) {
									child.onShow();
									child.ready = true;
								}

							} else if (child.ready) {
								child.onHide();
								child.ready = false;
							}

						} else if (child.ready) {
							child.onHide();
							child.ready = false;
						}

					} else if (child.ready) {
						child.ready = false;
						child.onHide();
					}

				} else if (child.ready) {
					child.onHide();
					child.ready = false;
				}

			}

		} else {

			for (int i = 0; i < lastChild; ++i) {

				TileCell child = (TileCell) children.get(i);

				// Vertical mode has no per-page split: cells continue row after row, only shifted
				// by the scroll.
				child.left = gridLeft + i % columns * w;
				child.top = gridTop + scrollOffset / 100 + i / columns * h;
				child.screenX = cellWidth;
				child.screenY = cellHeight;

				if (child.left < screenX) {
					if (child.left + child.screenX > 0) {

						if (child.top < screenY) {
							if (child.top + child.screenY > 0) {

								if (!child.ready) {
									child.onShow();
									child.ready = true;
								}

							} else if (child.ready) {
								child.onHide();
								child.ready = false;
							}

						} else if (child.ready) {
							child.onHide();
							child.ready = false;
						}

					} else if (child.ready) {
						child.ready = false;
						child.onHide();
					}

				} else if (child.ready) {
					child.onHide();
					child.ready = false;
				}
			}
		}

		if (swiping) {
			if (Input.isTapped()) {

				// Any tap resets the selection, to -1 on a miss; a hit consumes the input and,
				// with a click listener set, plays a sound and passes the cell's item.
				selectedIndex = indexAt(Input.getX(), Input.getY());

				if (selectedIndex >= 0) {

					Input.consume();

					if (clickListener != null) {
						game.sound.play(0);
						Actor actor = ((TileCell) children.get(selectedIndex))
								.getItem();
						clickListener.onComplete(actor);
					}
				}

			} else if (Input.isDragging() && !dragging) {

				if (!dragging) {

					// A drag picks up the cell under the pointer only if its isTappable returns
					// true; the cell is published in game.rootScreen.cell until release.
					if (longClickListener != null) {
						int index = indexAt(Input.getX(), Input.getY());

						if (index >= 0) {
							TileCell cell = (TileCell) children.get(index);
							if (cell.isTappable()) {
								selectedIndex = index;
								// Resetting prevSelectedIndex makes the end-of-pass check call
								// selectIndex, which highlights the picked cell while dragging.
								prevSelectedIndex = -1;
								dragging = true;
								game.rootScreen.cell = cell;
							}
						}
					}
				}
			}
		}

		if (Input.isReleased(134217728)) {
			if (dragging) {
				if (longClickListener != null && selectedIndex >= 0) {

					ClickEvent click_event = new ClickEvent();
					TileCell widget = (TileCell) children.get(selectedIndex);

					click_event.x = Input.getX();
					click_event.y = Input.getY();
					click_event.target = widget;
					longClickListener.onComplete(click_event);
					// selectIndex has normally copied the selection into prevSelectedIndex by now,
					// so the dragged cell stays selected; only a release in the pick-up pass
					// restores -1.
					selectedIndex = prevSelectedIndex;
				}

				dragging = false;
				// Forces one more selectIndex call, which with dragging false clears the
				// highlight.
				prevSelectedIndex = -1;
				game.rootScreen.cell = null;
			}
		}

		// refresh the cells' flags when the selection changed
		if (prevSelectedIndex != selectedIndex) {
			selectIndex(selectedIndex);
		}
	}

	/**
	 * Sets both indices so the end-of-pass check stays quiet until the next change; -1 or an
	 * out-of-range index selects no cell.
	 */
	public void selectIndex(int newSelectedIndex) {
		selectedIndex = newSelectedIndex;
		prevSelectedIndex = selectedIndex;

		int lastIndex = children.size();
		for (int i = 0; i < lastIndex; i++) {

			TileCell cell = (TileCell) children.get(i);

			cell.selected = MathUtil.equal(selectedIndex, i);

			if (dragging) {
				if (cell.selected) {
					cell.highlighted = true;
				} else {
					cell.highlighted = false;
				}
			} else {
				cell.highlighted = false;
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

	// keeps one cell per adapter item, creating cells from the template
	public void syncCells() {

		if (adapter != null) {
			int numCells = children.size();
			int numItems = adapter.size();

			if (numCells != numItems) {

				// Surplus cells get a final update when clickable before setSize drops them; null
				// slots are filled below.
				for (int i = numItems; i < numCells; ++i) {
					TileCell cell = (TileCell) children.get(i);
					if (cell.clickable) {
						cell.update();
					}
				}

				children.setSize(numItems);
			}

			for (int i = 0; i < numItems; i++) {
				Object object = adapter.get(i);
				TileCell tile_cell = (TileCell) children.get(i);

				if (tile_cell == null) {
					// New cells start not ready, so the next layout calls onShow, and take this
					// view's position as their offset.
					tile_cell = focusedCell.newCell();
					tile_cell.enabled = true;
					tile_cell.ready = false;
					tile_cell.container = this;
					tile_cell.offsetX = left + offsetX;
					tile_cell.offsetY = top + offsetY;
					tile_cell.setItem((Actor) object);

					tile_cell.index = i;

					children.set(i, tile_cell);

				} else if (object != tile_cell.getItem()) {
					// A reused cell with a new item loses its selection, since the index would now
					// name a different item.
					tile_cell.setItem((Actor) object);
					tile_cell.index = i;

					if (tile_cell.selected) {
						tile_cell.selected = false;
						selectedIndex = -1;
					}
				}
			}

			// The changed index makes runTasks refresh the cells' flags.
			if (selectedIndex >= numItems) {
				selectedIndex = -1;
			}

			return;
		}
	}

	public void nextPage() {
		pageIndex = pageIndex + 1;
		if (pageIndex >= pageCount) {
			pageIndex = pageCount - 1;
		}
	}

	public void prevPage() {
		pageIndex = pageIndex - 1;
		if (pageIndex < 0) {
			pageIndex = 0;
		}
	}

	private static final int MAX_SPEED_1 = 2147483647;

	public int gridLeft;
	public int gridTop;

	public int cellWidth;
	public int cellHeight;

	public boolean horizontal;

	public TileCell focusedCell;

	public ObjectList adapter;

	public Listener clickListener;
	public Listener longClickListener;

	/**
	 * Zero or negative: 0 shows the first page.
	 */
	public int scrollOffset;

	public int pageCount;

	public int pageSize;

	public int pageIndex;

	public int cellSpacingX;

	public int cellSpacingY;

	public int selectedIndex;
	public int prevSelectedIndex;

	public int columns;
	public int rows;

	public boolean dragging;

	public boolean swiping;

	/**
	 * -1 when no jump is queued.
	 */
	public int pendingPageIndex;
}

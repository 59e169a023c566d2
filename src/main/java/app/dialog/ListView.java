/*
 * Shows adapter items in a continuously scrolling list of fixed-size cells, wrapped into as many
 * rows (horizontal) or columns (vertical) as fit across the view. setup stores the template cell
 * and starts scrollOffset one view length past the start, which runTasks then moves toward 0. Each
 * runTasks pass resyncs the cells and measures contentSize. It then follows a drag while tracking
 * velocity, or lets the list coast and slow down, pulling it back when it has passed either end.
 * layoutCells turns scrollOffset into cell positions and onShow or onHide calls, and draw adds a
 * scrollbar that fades once velocity is zero.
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

public final class ListView extends Group {

	public ListView() {
		adapter = null;
		spacingX = 4;
		spacingY = 4;
		selectedIndex = -1;
		lastSelectedIndex = -1;
		scrollbarThickness = 4;
		scrollbarColor = 0;
		scrollbarAlpha = 0;
	}

	public static void setup(ListView view, boolean horizontal,
			ObjectList adapter, TileCell firstCell, Listener clickListener) {
		view.horizontal = horizontal;
		view.adapter = adapter;
		view.focusedCell = firstCell;
		firstCell.enabled = true;

		// The starting offset uses screenX or screenY as they stand at setup time.
		if (view.horizontal) {
			view.scrollOffset = view.screenX * 100;
		} else {
			view.scrollOffset = view.screenY * 100;
		}

		view.cellWidth = firstCell.screenX;
		view.cellHeight = firstCell.screenY;
		view.clickListener = clickListener;
	}

	/**
	 * Unlike the grid, a miss leaves the selection unchanged; the first cell hit is selected, the
	 * input consumed, and a set click listener gets a sound and the cell's item.
	 */
	private void handleTap() {
		int pressedX = Widget.toLocalX(ListView.this, Input.getX());
		int pressedY = Widget.toLocalY(ListView.this, Input.getY());

		if (Rect.contains(0, 0, screenX, screenY, pressedX, pressedY)) {

			int localX = Widget.toLocalX(ListView.this, Input.getX());
			int localY = Widget.toLocalY(ListView.this, Input.getY());
			int childCount = children.size();

			for (int i = 0; i < childCount; ++i) {

				TileCell child = (TileCell) children.get(i);

				if (Rect.contains(child.left, child.top, child.screenX,
						child.screenY, localX, localY)) {
					Input.consume();
					selectedIndex = i;

					if (clickListener != null) {

						game.sound.play(0);

						Actor actor = child.getItem();
						clickListener.onComplete(actor);
					}

					return;
				}
			}
		}
	}

	/**
	 * Horizontal mode stacks cells top to bottom in rowCount rows, then steps one column right;
	 * vertical mode fills a row left to right, then steps down.
	 */
	private void layoutCells() {
		int childCount = children.size();

		if (horizontal) {

			// With screenY 100, cellHeight 44 and spacing 4, rowCount is 96/48 = 2 and startY (100
			// - 96 + 4)/2 = 4. At rowCount 0, cellRow reaches 1 and resets on every cell, so each
			// cell gets its own column, matching runTasks' count of at least one row.
			int rowCount = (screenY - spacingY) / (cellHeight + spacingY);
			int startY = (screenY - rowCount * (cellHeight + spacingY) + spacingY) / 2;
			int startX = spacingX;

			int stride_x = cellWidth + spacingX;
			int stride_y = cellHeight + spacingY;
			int cellRow = 0;

			for (int i = 0; i < childCount; ++i) {

				TileCell child = (TileCell) children.get(i);

				child.top = startY + cellRow * stride_y;
				child.screenY = cellHeight;

				// Only the scroll axis moves: an offset of -2550 shifts the cell 25 pixels left.
				child.left = startX + scrollOffset / 100;
				child.screenX = cellWidth;

				cellRow++;
				if (cellRow >= rowCount) {
					cellRow = 0;
					startX += stride_x;
				}

				// ready remembers the last visibility so onShow and onHide fire once per change.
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

			int columnCount = (screenX - spacingX) / (cellWidth + spacingX);
			int startX = (screenX - columnCount * (cellWidth + spacingX) + spacingX) / 2;
			int startY = spacingY;
			int stride_x = cellWidth + spacingX;
			int stride_y = cellHeight + spacingY;
			int cellColumn = 0;

			for (int i = 0; i < childCount; ++i) {

				TileCell child = (TileCell) children.get(i);

				child.left = startX + cellColumn * stride_x;
				child.screenX = cellWidth;

				child.top = startY + scrollOffset / 100;
				child.screenY = cellHeight;
				cellColumn++;
				if (cellColumn >= columnCount) {
					cellColumn = 0;
					startY += stride_y;
				}

				if (child.top < screenY) {
					if (child.top + child.screenY > 0) {

						if (child.left < screenX) {
							if (child.left + child.screenX > 0) {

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
						child.onHide();
						child.ready = false;
					}

				} else if (child.ready) {
					child.onHide();
					child.ready = false;
				}
			}
		}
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

		canvas.save();

		int originX = Widget.originX(this);
		int originY = Widget.originY(this);

		canvas.clipRect(originX, originY, screenX, screenY);

		Group.drawChildren(this, canvas);

		if (scrollbarThickness > 0) {
			int axisLength = horizontal ? screenX : screenY;

			// Only content longer than the view gets a bar.
			if (contentSize > axisLength) {
				// the scrollbar shows while moving and then fades out
				if (velocity != 0) {
					scrollbarAlpha = 128;
				} else {
					// From 128 the alpha reaches 0 after 16 draws with velocity zero.
					scrollbarAlpha -= 8;
					if (scrollbarAlpha < 0) {
						scrollbarAlpha = 0;
					}
				}

				if (scrollbarAlpha > 0) {

					// The knob length is the visible share of the axis: 200 over 800 pixels of
					// content gives 40000/800 = 50, leaving trackSpace 150. knobStart comes from
					// MathUtil.scaleBetween with the pixel offset and the ranges 0..overflow and
					// 0..trackSpace, overflow being negative.
					int viewSize = axisLength * axisLength;
					int knobSize = viewSize / contentSize;
					int trackSpace = axisLength - knobSize;
					int overflow = axisLength - contentSize;
					int knobStart = MathUtil.scaleBetween(
							scrollOffset / 100,
							0,
							0,
							overflow,
							trackSpace
					);

					// The local copy carries the fading alpha and hides the field.
					int scrollbarColor = Canvas2.setAlpha(
							this.scrollbarColor, this.scrollbarAlpha);

					// Runs along the bottom edge when horizontal, the right edge otherwise.
					if (horizontal) {
						canvas.fillRect(originX + knobStart, originY + screenY
								- scrollbarThickness, knobSize,
								scrollbarThickness, scrollbarColor);
					} else {
						canvas.fillRect(originX + screenX - scrollbarThickness,
								originY + knobStart, scrollbarThickness,
								knobSize, scrollbarColor);
					}
				}
			}
		}

		canvas.restore();
	}

	@Override
	public void runTasks() {

		syncCells();

		Group.layoutChildren(this);

		// contentSize is the content length on the scroll axis with its leading gap: 10 items in 2
		// rows make 5 columns, and cellWidth 44 gives 4 + 5*48 = 244.
		if (horizontal) {
			int rows = Math.max(1, (screenY - spacingY) / (cellHeight + spacingY));
			int itemCount = adapter != null ? adapter.size() : children.size();
			// A view shorter than one cell counts as 1 row, so each cell takes its own column.
			int columns = (itemCount + rows - 1) / rows;

			contentSize = spacingX + columns * (cellWidth + spacingX);
		} else {
			int columns = Math.max(1, (screenX - spacingX) / (cellWidth + spacingX));
			int itemCount = adapter != null ? adapter.size() : children.size();
			int rows = (itemCount + columns - 1) / columns;

			contentSize = spacingY + rows * (cellHeight + spacingY);
		}

		// scrolling is set once per press by whether it starts inside the view; otherwise
		// LayoutNode is off during dispatch.
		if (Input.isPressed(134217728)) {
			scrolling = Input.isInside(Widget.originX(this),
					Widget.originY(this), screenX, screenY);
		}

		if (scrolling) {
			Group.dispatchInput(this);
		} else {
			boolean layoutEnabled = LayoutNode.isEnabled();
			LayoutNode.setEnabled(false);
			Group.dispatchInput(this);
			LayoutNode.setEnabled(layoutEnabled);
		}

		int axisLength = horizontal ? screenX : screenY;

		// Drag and coasting only happen when the content overflows; otherwise the list eases back
		// to 0.
		if (contentSize > axisLength) {

			boolean allowClick = false;

			if (scrolling) {
				if (Input.isDragging()) {

					int localX = Widget.toLocalX(ListView.this,
							Input.getX());

					int localY = Widget.toLocalY(ListView.this,
							Input.getY());

					// Scaled by 100 to match scrollOffset's units.
					int delta = 100
							* (horizontal ? Input.getDragDx() : Input
									.getDragDy());
					scrollOffset += delta;

					// track the drag speed for the fling after release
					if (delta != 0) {
						// A step that reverses direction or is faster replaces velocity; a slower
						// one is averaged in, so 300 and 100 give 200. A still drag pass zeroes
						// velocity, so pausing before release leaves no fling.
						boolean turnedPositive = delta > 0 && velocity <= 0;

						if (turnedPositive) {
							velocity = delta;
						} else {
							boolean turnedNegative = delta < 0 && velocity >= 0;

							if (turnedNegative) {
								velocity = delta;
							} else {
								boolean faster = MathUtil.abs(delta) > MathUtil
										.abs(velocity);

								if (faster) {
									velocity = delta;
								} else {
									velocity = (velocity + delta) / 2;
								}

							}
						}
					} else {
						velocity = 0;
					}

					layoutCells();
					Input.consume();
				} else if (Input.isTapped()) {
					// A tap while coasting only stops the motion; on a still list it selects.
					if (velocity == 0) {
						layoutCells();
						handleTap();
					} else {
						velocity = 0;
					}

				} else if (Input.isHeld(134217728)) {
					// Holding still re-lays the cells but neither coasts nor settles.
					layoutCells();
				} else {
					allowClick = true;
				}
			} else {
				allowClick = true;
			}

			if (allowClick) {
				// pull back when scrolled past either end, otherwise coast
				if (scrollOffset > 0) {

					// Past the start the offset is capped at one view length and eased to 0
					// without coasting.
					if (scrollOffset > axisLength * 100) {
						scrollOffset = axisLength * 100;
					}
					scrollOffset = MathUtil.approach(scrollOffset, 0,
							MAX_SPEED_1, 1);
					allowClick = false;
				} else {
					// (axisLength - contentSize) * 100 is the lowest allowed offset: a 200-pixel
					// view over 800 pixels stops at -60000.
					if (scrollOffset < (axisLength - contentSize) * 100) {
						scrollOffset = MathUtil.approach(scrollOffset,
								(axisLength - contentSize) * 100,
								MAX_SPEED_1, 1);
						allowClick = false;
					}
				}

				if (allowClick) {
					// Coasting keeps 90% per pass and stops at 25 or less, a quarter pixel: 1000,
					// 900, 810.
					velocity = velocity * 90 / 100;

					if (MathUtil.abs(velocity) <= 25) {
						velocity = 0;
					}

					scrollOffset += velocity;
				} else {
					// Dropping velocity here means no coasting follows the pull-back.
					velocity = 0;
				}

				layoutCells();
			}
		} else {
			// Taps here select only if the press began inside the view.
			scrollOffset = MathUtil.approach(scrollOffset, 0,
					MAX_SPEED_1, 1);
			layoutCells();

			if (Input.isTapped() && scrolling == true) {
				handleTap();
			}
		}

		// refresh the cells' flags when the selection changed
		if (lastSelectedIndex != selectedIndex) {
			selectIndex(selectedIndex);
		}
	}

	/**
	 * Only selected is updated; highlighted is left as it is.
	 */
	public void selectIndex(int newSelectedIndex) {
		selectedIndex = newSelectedIndex;
		lastSelectedIndex = selectedIndex;

		int lastIndex = children.size();
		for (int i = 0; i < lastIndex; i++) {

			TileCell cell = (TileCell) children.get(i);

			cell.selected = MathUtil.equal(selectedIndex, i);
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

		// Same syncing as the grid, except cells' index fields are not set.
		if (adapter != null) {
			int numCells = children.size();
			int numItems = adapter.size();

			if (numCells != numItems) {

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
					tile_cell = focusedCell.newCell();
					tile_cell.enabled = true;
					tile_cell.ready = false;
					tile_cell.container = this;
					tile_cell.offsetX = left + offsetX;
					tile_cell.offsetY = top + offsetY;
					tile_cell.setItem((Actor) object);

					children.set(i, tile_cell);

				} else if (object != tile_cell.getItem()) {
					tile_cell.setItem((Actor) object);

					// Since the item changed, the selection is dropped.
					if (tile_cell.selected) {
						tile_cell.selected = false;
						selectedIndex = -1;
					}
				}
			}

			if (selectedIndex >= numItems) {
				selectedIndex = -1;
			}

			return;
		}
	}

	private static final int MAX_SPEED_1 = 2147483647;

	public boolean horizontal;

	public ObjectList adapter;

	public int spacingX;

	public int scrollbarThickness;

	public int spacingY;

	public TileCell focusedCell;

	public int cellWidth;

	public int cellHeight;

	/**
	 * Recomputed each runTasks pass.
	 */
	public int contentSize;

	/**
	 * Hundredths of a pixel; 0 is the start and positive values mean the list is past it.
	 */
	public int scrollOffset;

	public Listener clickListener;

	/**
	 * In scrollOffset units per runTasks pass; draw reads it to keep the scrollbar visible.
	 */
	public int velocity;

	public boolean scrolling;

	public int selectedIndex;

	public int lastSelectedIndex;

	public int scrollbarColor;

	/**
	 * Ranges 0 to 128 and is lowered by draw.
	 */
	public int scrollbarAlpha;
}

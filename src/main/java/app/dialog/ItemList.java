package app.dialog;

import engine.Actor;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import game.town.view.TweenEffect;

/**
 * A group of tappable item cells managed through the {@link Widget}
 * tree, with animated cell appearance, selection tracking, and a mixed
 * tap / drag interaction model.
 *
 * <p>Children are {@link TileCell} instances created from a shared
 * {@link #cellFactory} template and revealed with a radial tween
 * animation (10 frames, alpha 0 to 255, angles spread over 360°).
 *
 * <h3>Interaction model</h3>
 * <ul>
 *   <li>A press inside the list sets {@link #dragging}; a press outside
 *       clears it.</li>
 *   <li><b>Tap</b>: the tapped cell is selected and reported to
 *       {@link #selectListener}.</li>
 *   <li><b>Drag</b>: a drag over a tappable cell marks it as pressed; on
 *       release a {@link ClickEvent} is sent to {@link #activateListener}.</li>
 * </ul>
 *
 * @see Group
 * @see TileCell
 * @see app.ui.Widget
 */
public final class ItemList extends Group {

	/** The item data source; {@code null} leaves the children unchanged. */
	public ObjectList itemSource = null;
	/** Template tile cell used to manufacture child cells. */
	public TileCell cellFactory;
	/** Number of rows. */
	public int rows;
	/** Number of columns. */
	public int columns;
	/** Starting angle (in degrees) for the first cell in the radial reveal animation. */
	public int startAngle;
	/** Index of the currently active (selected/highlighted) child, or {@code -1}. */
	public int selectedIndex = -1;
	/** Index whose selection state was last applied to the children, or {@code -1}. */
	public int pendingIndex = -1;
	/** Whether the last press landed inside the list. */
	public boolean dragging;
	/** Whether a drag-initiated selection gesture is currently in progress. */
	public boolean pressed;
	/** Receives the tapped child's item. */
	public Listener selectListener;
	/** Receives a click event on each release following a drag-initiated selection. */
	public Listener activateListener;

	/** Hit-tests {@code (pointerX, pointerY)} against all children; returns the child index or {@code -1}. */
	private int hitTest(final int pointerX, final int pointerY) {
		// The pointer is converted to list-local coordinates; both the list bounds and the cell
		// rects are tested in that space.
		int lx = Widget.toLocalX(this, pointerX);
		int ly = Widget.toLocalY(this, pointerY);

		if (Rect.contains(0, 0, screenX, screenY, lx, ly)) {
			int count = children.size();

			for (int i = 0; i < count; i++) {
				TileCell cell = (TileCell) children.get(i);

				// Cells are tested in child order, so where cells overlap the lowest index wins.
				if (Rect.contains(cell.left, cell.top, cell.screenX, cell.screenY, lx, ly)) {
					return i;
				}
			}
		}

		return -1;
	}

	/** Convenience overload of {@link #hitTest(int, int)} that returns the {@link TileCell} itself. */
	public final TileCell itemAt(final int pointerX, final int pointerY) {
		int idx = hitTest(pointerX, pointerY);

		// A null result means that nothing was hit.
		return (idx >= 0) ? (TileCell) children.get(idx) : null;
	}

	@Override
	public final Widget findChild(final Text name, final boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(final int id) {
		return null;
	}

	@Override
	public final void update() {
		// The template cell is not a child, so its resources are updated here as well.
		if (cellFactory != null) {
			cellFactory.update();
		}

		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(final Action task) {
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(final Widget child, final Action task) {
		Group.addChild(this, child, task);
	}

	@Override
	public final void draw(final Canvas2 g) {
		Group.drawChildren(this, g);
	}

	@Override
	public final void runTasks() {
		// The rebuild happens before layout and input, so hit tests see the current cells.
		rebuildItems();
		Group.layoutChildren(this);

		// Remember whether the latest press landed inside the list.
		if (Input.isPressed(134217728)) {
			dragging = Input.isInside(Widget.originX(this), Widget.originY(this), screenX, screenY);
		}

		if (dragging) {
			Group.dispatchInput(this);
		} else {
			boolean saved = LayoutNode.isEnabled();

			LayoutNode.setEnabled(false);
			Group.dispatchInput(this);
			LayoutNode.setEnabled(saved);
		}

		if (dragging) {
			if (Input.isTapped()) {
				// A tap selects the cell under the pointer.
				selectedIndex = hitTest(Input.getX(), Input.getY());

				if (selectedIndex >= 0) {
					Input.consume();

					if (selectListener != null) {
						// The click sound and callback happen only when a listener is set; without
						// one, the tap still selects and consumes the input.
						game.sound.play(0);

						TileCell cell = (TileCell) children.get(selectedIndex);
						selectListener.onComplete(cell.getItem());
					}
				}
			} else if (Input.isDragging()) {
				// A drag over a tappable cell marks it as pressed until release.
				if (!pressed) {
					// Only the first tappable cell under a drag starts the gesture; later drag
					// frames are ignored until release.
					if (activateListener != null) {
						int index = hitTest(Input.getX(), Input.getY());

						if (index >= 0) {
							TileCell cell = (TileCell) children.get(index);

							if (cell.isTappable()) {
								selectedIndex = index;
								// Setting pendingIndex to -1 forces the selection loop below to
								// refresh the highlight this frame.
								pendingIndex = -1;
								pressed = true;

								game.rootScreen.cell = cell;
							}
						}
					}
				}
			}
		}

		if (Input.isReleased(134217728) && pressed) {
			if (activateListener != null && selectedIndex >= 0) {
				ClickEvent event = new ClickEvent();

				// selectedIndex holds the index from the drag start; if rebuildItems cleared it to
				// -1 since then, no event is sent.
				TileCell cell = (TileCell) children.get(selectedIndex);

				event.x = Input.getX();
				event.y = Input.getY();
				event.target = cell;

				activateListener.onComplete(event);
				// Once activated, the selection returns to pendingIndex, which was set to -1 at
				// drag start, so the cell deselects.
				selectedIndex = pendingIndex;
			}

			pressed = false;
			pendingIndex = -1;

			game.rootScreen.cell = null;
		}

		// Selection flags are reapplied only on a change; highlight follows selection only during
		// a press.
		if (pendingIndex != selectedIndex) {
			selectedIndex = selectedIndex;
			pendingIndex = selectedIndex;

			for (int i = 0, n = children.size(); i < n; i++) {
				TileCell cell = (TileCell) children.get(i);
				cell.selected = MathUtil.equal(selectedIndex, i);

				if (pressed) {
					cell.highlighted = cell.selected;
				} else {
					cell.highlighted = false;
				}
			}
		}
	}

	@Override
	public final void removeChild(final Widget child, final Action task) {
		Group.removeChild(this, child, task);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * Reconciles the current child list against {@link #itemSource}:
	 *
	 * <ul>
	 *   <li>Trims excess children (calling {@link Widget#update()} on
	 *       the clickable ones before removing them).</li>
	 *   <li>Reuses existing children by transferring their new item
	 *       objects, or creates fresh cells from {@link #cellFactory}
	 *       when no child slot exists yet.</li>
	 *   <li>Applies a radial tween animation to newly-created cells,
	 *       spreading them evenly over the 360° arc (starting at
	 *       {@link #startAngle}).</li>
	 *   <li>Clears {@link #selectedIndex} to {@code -1} when the
	 *       selected cell was given a new item.</li>
	 * </ul>
	 */
	public final void rebuildItems() {
		if (itemSource == null) {
			return;
		}

		int total = children.size();
		int newTotal = itemSource.size();

		if (total != newTotal) {
			// Cells past the new count that are clickable get update() before removal, so their
			// resources are released.
			for (int i = newTotal; i < total; i++) {
				TileCell cell = (TileCell) children.get(i);

				if (cell.clickable) {
					cell.update();
				}
			}

			children.setSize(newTotal);
		}

		for (int i = 0; i < newTotal; i++) {
			Actor item = itemSource.get(i);
			TileCell cell = (TileCell) children.get(i);

			// A null slot means that no cell exists yet, so a new one is built from the template.
			if (cell == null) {
				cell = cellFactory.newCell();

				cell.enabled = true;
				cell.ready = true;
				cell.container = this;
				cell.offsetX = left + offsetX;
				cell.offsetY = top + offsetY;
				cell.setItem(item);
				cell.index = i;
				cell.onShow();

				children.set(i, cell);

				TweenEffect op = new TweenEffect();

				// The angles are spread evenly: with 4 items and startAngle 0 they are 0, 90, 180
				// and 270 degrees.
				int angle = MathUtil.scaleBetween(i, 0, 0, newTotal, 360) + startAngle;

				op.target = cell;
				op.frame = 0;
				op.startFrame = 0;
				op.endFrame = 10;
				op.startAlpha = 0;
				op.endAlpha = 255;
				op.endAngle = FixedMath.fromInt(angle);
				int quarterTurn = FixedMath.fromInt(90);
				// The tween starts a quarter turn behind the target angle.
				op.startAngle = op.endAngle - quarterTurn;
				// The radii are half the free space in each axis, so the cells orbit within the
				// list bounds.
				op.radiusX = (screenX - cell.screenX) / 2;
				op.radiusY = (screenY - cell.screenY) / 2;
				op.centerX = screenX / 2;
				op.centerY = screenY / 2;
				op.delay = 2;
				// This first update sets the cell's starting pose before the first draw.
				op.update();

				Widget.addTask(this, op);
			} else if (item != cell.getItem()) {
				cell.setItem(item);
				cell.index = i;

				// A reused cell with a new item loses its selection.
				if (cell.selected) {
					cell.selected = false;
					selectedIndex = -1;
				}
			}
		}

		// Drop a selection that points past the end of the item source.
		if (selectedIndex >= newTotal) {
			selectedIndex = -1;
		}
	}
}

package app.dialog;

import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * A scrollable container {@link Group} that lays out its children
 * linearly — either horizontally or vertically — inside a fixed-size
 * clipped viewport, dispatches pointer input to children, animates
 * with fixed-point momentum scrolling, and draws a semi-transparent
 * scroll indicator.
 *
 * <p>Children are positioned in order with a configurable gap between
 * them; the content extent is tracked via {@link #contentSize}.
 *
 * <p><b>Touch / scroll behaviour</b>: a press inside the viewport puts
 * the panel in "moving" mode, in which input is dispatched to the
 * children normally.  While dragging, the scroll position tracks the
 * drag delta and a velocity accumulator is maintained.  Otherwise the
 * velocity decays toward zero (90 % per frame, 25 fixed-point
 * threshold); content scrolled past a boundary moves back toward it.
 *
 * <p><b>Scroll indicator</b>: drawn when {@link #contentSize} exceeds
 * the viewport extent.  Its alpha is set while the velocity is non-zero
 * and fades out at 8 units per frame otherwise.
 *
 * <p>Scroll position is stored in fixed-point (×100); {@code scrollPos /
 * 100} approximates integer pixel offsets.
 *
 * @see Group
 * @see TileCell
 */
public final class ScrollPanel extends Group {

	/** When {@code true} children are laid out and scrolled along the x axis; otherwise along the y axis. */
	public boolean vertical;
	/** Current scroll offset in fixed-point units (actual offset ≈ {@code scrollPos / 100}). */
	public int scrollPos;
	/** Total content extent in pixels (sum of all child dimensions + gaps + margins). */
	public int contentSize;
	/** Momentum velocity in fixed-point units/frame. */
	public int velocity;
	/** {@code true} when the last press landed inside the viewport. */
	public boolean moving;
	/** Margin along the x axis between the container edge and the children. */
	public int marginLeft = 10;
	/** Margin along the y axis between the container edge and the children. */
	public int marginTop = 10;
	/** Pixel gap inserted between consecutive children. */
	public int gap = 8;
	/** Thickness of the scroll indicator bar (0 disables the indicator). */
	public int barWidth = 4;
	/** Color of the scroll indicator bar. */
	public int barColor = 0;
	/** Current scroll-indicator opacity; set to 128 while scrolling, faded to 0 at 8/frame when idle. */
	public int barAlpha = 0;

	/**
	 * Lays out children sequentially, setting each child's left or top
	 * edge and a {@code ready} flag based on whether it falls within the
	 * viewport: the child is ready if it starts before the container edge
	 * and ends after the origin (i.e. it is at least partially visible).
	 */
	private void layoutItems() {
		// The field names are swapped: when vertical is true, the items run along x.
		int pos;

		int n = children.size();

		if (vertical) {
			pos = marginLeft;

			for (int i = 0; i < n; i++) {
				Widget cell = (Widget) children.get(i);
				// scrollPos / 100 truncates toward zero, so the pixel offset changes in whole
				// pixels.
				cell.left = (scrollPos / 100) + pos;
				pos += cell.screenX + gap;

				// Cells that are entirely outside the viewport are marked not ready; partly
				// visible cells stay ready.
				if (cell.left < screenX) {
					if (cell.left + cell.screenX > 0) {
						cell.ready = true;
					} else {
						cell.ready = false;
					}
				} else {
					cell.ready = false;
				}
			}
		} else {
			pos = marginTop;

			for (int i = 0; i < n; i++) {
				Widget cell = (Widget) children.get(i);
				cell.top = (scrollPos / 100) + pos;
				pos += cell.screenY + gap;

				if (cell.top < screenY) {
					if (cell.top + cell.screenY > 0) {
						cell.ready = true;
					} else {
						cell.ready = false;
					}
				} else {
					cell.ready = false;
				}
			}
		}
	}

	/** Sets the scroll axis and starts {@code scrollPos} one viewport length along that axis. */
	public static void setVertical(final ScrollPanel panel, final boolean vertical) {
		panel.vertical = vertical;

		if (panel.vertical) {
			// The start position is one full viewport, so the content is offset a viewport length
			// and settles back toward 0 in runTasks.
			panel.scrollPos = panel.screenX * 100;
		} else {
			panel.scrollPos = panel.screenY * 100;
		}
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
		g.save();

		int left = Widget.originX(this);
		int top = Widget.originY(this);

		// Children and the bar are clipped to the viewport, and restore() undoes the clip
		// afterwards.
		g.setClip(left, top, screenX, screenY);

		Group.drawChildren(this, g);

		if (barWidth > 0) {
			int size = vertical ? screenX : screenY;

			if (contentSize > size) {
				// The bar fades at 8 per frame, so from 128 it disappears after 16 idle frames.
				if (velocity != 0) {
					barAlpha = 128;
				} else if ((barAlpha -= 8) < 0) {
					barAlpha = 0;
				}

				if (barAlpha > 0) {
					// The bar length is in proportion: a viewport of 200 over content of 800 gives
					// 200*200/800 = 50 px.
					int barSize = (size * size) / contentSize;
					// maxPos is negative, the lowest scroll offset; scaleBetween maps 0..maxPos
					// onto 0..size-barSize.
					int maxPos = size - contentSize;
					int barPos = MathUtil.scaleBetween(scrollPos / 100, 0, 0, maxPos, size - barSize);

					int barRgb = Canvas2.blend(barColor, barAlpha);

					if (vertical) {
						g.fillRect(left + barPos, top + screenY - barWidth, barSize, barWidth, barRgb);
					} else {
						g.fillRect(left + screenX - barWidth, top + barPos, barWidth, barSize, barRgb);
					}
				}
			}
		}

		g.restore();
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);

		int n = children.size();

		if (n > 0) {
			if (vertical) {
				Widget child;
				int end;

				contentSize = marginLeft;
				// Cross-axis sizes are forced to fill the viewport minus the margins each frame.
				end = screenY - (marginTop * 2);

				for (int i = 0; i < n; i++) {
					child = (Widget) children.get(i);
					child.top = marginTop;
					child.screenY = end;
					contentSize += child.screenX + gap;
				}

				// This swaps the trailing gap for the end margin. For example, two 100 px items
				// with margin 10 and gap 8 give 10+108+108+10-8 = 228.
				contentSize += marginLeft - gap;
			} else {
				Widget child;
				int end;

				contentSize = marginTop;
				end = screenX - (marginLeft * 2);

				for (int i = 0; i < n; i++) {
					child = (Widget) children.get(i);
					child.left = marginLeft;
					child.screenX = end;
					contentSize += child.screenY + gap;
				}

				contentSize += marginTop - gap;
			}
		} else {
			if (vertical) {
				// With no children, the content is just both margins.
				contentSize = marginLeft * 2;
			} else {
				contentSize = marginTop * 2;
			}
		}

		if (Input.isPressed(134217728)) {
			moving = Input.isInside(Widget.originX(this), Widget.originY(this), screenX, screenY);
		}

		if (moving) {
			Group.dispatchInput(this);
		} else {
			boolean saved = LayoutNode.isEnabled();

			LayoutNode.setEnabled(false);
			Group.dispatchInput(this);
			LayoutNode.setEnabled(saved);
		}

		int size = vertical ? screenX : screenY;

		if (contentSize > size) {
			// Stays true while the panel should settle and coast on its own.
			boolean isTouch = true;

			if (moving) {
				if (Input.isDragging()) {
					int localX = Widget.toLocalX(this, Input.getX());
					int localY = Widget.toLocalY(this, Input.getY());

					int scrollDelta = vertical ? Input.getDragDy() : Input.getDragDx();
					// The drag delta is scaled into fixed point: 1 px becomes 100.
					scrollDelta *= 100;

					scrollPos += scrollDelta;

					if (scrollDelta != 0) {
						// A reversal of direction replaces the velocity outright; a move in the
						// same direction keeps the larger value or averages with it.
						if (scrollDelta > 0 && velocity <= 0) {
							velocity = scrollDelta;
						} else if (scrollDelta < 0 && velocity >= 0) {
							velocity = scrollDelta;
						} else {
							if (MathUtil.abs(scrollDelta) > MathUtil.abs(velocity)) {
								velocity = scrollDelta;
							} else {
								velocity = (velocity + scrollDelta) / 2;
							}
						}
					} else {
						velocity = 0;
					}

					layoutItems();

					Input.consume();
					isTouch = false;
				} else if (Input.isTapped()) {
					// A tap while coasting only stops the motion; a tap at rest relays out.
					if (velocity == 0) {
						layoutItems();
						isTouch = false;
					} else {
						velocity = 0;
						isTouch = false;
					}
				} else if (Input.isHeld(134217728)) {
					layoutItems();
					isTouch = false;
				}
			}

			if (isTouch) {
				if (scrollPos > 0) {
					// Past the start, the position is capped at one viewport length and then
					// approaches 0.
					int limit = size * 100;

					if (scrollPos > limit) {
						scrollPos = limit;
					}

					scrollPos = MathUtil.approach(scrollPos, 0, Integer.MAX_VALUE, 1);
					isTouch = false;
				} else {
					// The end limit is negative: content of 800 px in a 200 px view gives -60000.
					int limit = (size - contentSize) * 100;

					if (scrollPos < limit) {
						scrollPos = MathUtil.approach(scrollPos, limit, Integer.MAX_VALUE, 1);
						isTouch = false;
					}
				}

				if (isTouch) {
					// Momentum decays 10% a frame; at 25 or below (under 0.25 px a frame) it
					// stops.
					velocity = velocity * 90 / 100;

					if (MathUtil.abs(velocity) <= 25) {
						velocity = 0;
					}

					scrollPos += velocity;
				} else {
					// While settling to an edge, the momentum is dropped.
					velocity = 0;
				}

				layoutItems();
			}
		} else {
			// When the content fits, it always returns toward offset 0.
			scrollPos = MathUtil.approach(scrollPos, 0, Integer.MAX_VALUE, 1);

			layoutItems();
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
}

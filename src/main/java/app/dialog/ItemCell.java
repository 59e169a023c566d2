package app.dialog;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * A text-label list cell that renders a single text label with an
 * optional secondary text field.
 *
 * <p>The cell uses a {@link LayoutNode} that is resized and
 * repositioned each frame to fill the cell rectangle.  The item is
 * a {@link Text}.
 *
 * <p>The {@code expanded} flag makes the cell width grow to fit the
 * full text of its item.
 *
 * @see TileCell
 * @see LayoutNode
 * @see ItemList
 */
public final class ItemCell extends TileCell {

	/** Per-scope asset snapshot for this cell's layout. */
	public UiCache ring;
	/** Root layout node of the cell. */
	public LayoutNode layer;
	/** Current item value, or {@code null} when empty. */
	public Text item;
	/** When {@code true}, setting an item grows the width to fit the full text. */
	public boolean expanded;
	/** The layout's initial width, used as the minimum expanded width. */
	public int minWidth;

	/** Wires {@code src} into this cell and takes its size as the cell size and minimum width. */
	public final void bindLayer(final LayoutNode src, final boolean expanded) {
		// The cell size and minimum width come from the layout's authored size.
		this.expanded = expanded;

		layer = src;
		// Frame 2 is the unselected look; draw() switches to 1 when the cell is selected.
		layer.resourceId = 2;
		layer.hasPendingTasks();

		minWidth = layer.width2;

		screenX = layer.width2;
		screenY = layer.height2;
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
		if (ring != null) {
			ring.clear();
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

	/**
	 * Sets the secondary text.  If the text is non-null and non-empty the
	 * text layer and its line element are shown; otherwise both are hidden.
	 *
	 * @param text the secondary text
	 */
	public final void setSecondaryText(final Text text) {
		// Node 70 is the separator line and node 71 is the secondary text; they are always shown
		// and hidden together.
		CenteredImageElement line = (CenteredImageElement) layer.findById(70);
		TiledImageLayer img = (TiledImageLayer) layer.findById(71);

		boolean complete = (text != null) && (text.length() > 0);

		if (complete) {
			line.visible = true;
			img.visible = true;
			// The old text stays assigned when hidden; only visibility changes.
			img.image = text;
		} else {
			line.visible = false;
			img.visible = false;
		}
	}

	@Override
	public final Actor getItem() {
		return item;
	}

	@Override
	public final boolean isTappable() {
		// Text cells never take part in ItemList's drag activation.
		return false;
	}

	/** Clones this cell's layer into a new cell for use by {@link ItemList} when adding a new child. */
	@Override
	public final TileCell newCell() {
		// The layer is copied, so each new cell owns its layout nodes, while the template keeps
		// its own.
		LayoutNode src = layer.createCopy();

		ItemCell cell = new ItemCell();
		cell.bindLayer(src, expanded);

		return cell;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
	}

	/**
	 * Sets the item and, in expanded mode, grows the cell width to
	 * fit the full text value (minimum {@link #minWidth}).
	 *
	 * @param object the item
	 */
	@Override
	public final void setItem(final Actor object) {
		// The cast requires the item to be a Text.
		item = (Text) object;

		TiledImageLayer img = (TiledImageLayer) layer.findById(69);
		img.image = item;

		if (expanded) {
			int size;

			new Canvas2();
			// The current frame is set to the label's frame before measuring, so the width matches
			// the font drawn.
			Canvas2.setFont(img.frameIndex);
			size = Canvas2.measureText(item);

			Rect rc = layer.computeRect(69);
			// The full width is the text width plus chrome, where chrome is the authored width minus
			// the label rect. For example, 120 + 200 - 150 = 170.
			screenX = size + minWidth - rc.width;

			if (screenX < minWidth) {
				screenX = minWidth;
			}
		}
	}

	/** Updates the layer dimensions, sets the resource frame based on selection state, computes the alpha, and renders. */
	@Override
	public final void draw(final Canvas2 g) {
		if (selected) {
			layer.resourceId = 1;
		} else {
			layer.resourceId = 2;
		}

		layer.posX = (short) Widget.originX(this);
		layer.posY = (short) Widget.originY(this);
		// The layer takes the cell size each frame, so an expanded width set in setItem shows up.
		layer.width2 = (short) screenX;
		layer.height2 = (short) screenY;
		layer.alpha = Canvas2.blend(opacity, pointerState);

		layer.draw(g);
	}

	@Override
	public final void onLayout(final Canvas2 g, final int left, final int top) {
	}

	/** Loads the item-cell asset pack into a fresh {@link UiCache} and builds the layer. */
	public final void init(final boolean expanded) {
		// Each cell gets its own snapshot, which update() later clears.
		ring = game.createUiCache();
		ring.loadScreen(20, -1);

		LayoutNode src = ring.createView(20);

		bindLayer(src, expanded);
	}

	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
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

package app.invasion.ui;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.ui.Widget;
import engine.Actor;

/**
 * One cell of the invasion board: a row of the board, as wide as the cells the screen cut the
 * progress area into.
 */
public final class InvasionRow extends TileCell {

	public UiCache loader;
	public LayoutNode template;
	public Actor item;
	public int cellWidth;

	/** Binds the row to its layout; the row takes the layout's size, with the given width. */
	public final void setTemplate(LayoutNode template, int cellWidth) {
		this.template = template;
		template.hasPendingTasks();
		this.screenX = cellWidth;
		this.screenY = template.height2;
		this.cellWidth = cellWidth;
	}

	@Override
	public final TileCell newCell() {
		InvasionRow cell = new InvasionRow();
		cell.loader = this.loader;
		cell.setTemplate(this.template.createCopy(), this.cellWidth);
		return cell;
	}

	@Override
	public final void setItem(Actor item) {
		this.item = item;
		// Child 1 of the row is its caption: the item as text.
		TiledImageLayer caption = (TiledImageLayer) this.template.findById(1);
		caption.image = new Text(String.valueOf(item));
	}

	@Override
	public final Actor getItem() {
		return this.item;
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.template.posX = (short) Widget.originX(this);
		this.template.posY = (short) Widget.originY(this);
		this.template.width2 = (short) this.screenX;
		this.template.height2 = (short) this.screenY;
		this.template.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.template.draw(canvas);
	}
}

package app.dialog;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.ui.Widget;
import engine.Actor;

/**
 * A row of a list the HUD opens, drawn from a copy of the row layout: child 1 of the layout shows
 * the row's item as text.
 */
public abstract class LayoutRow extends TileCell {

	public UiCache loader;
	public LayoutNode template;
	public Actor item;

	/** Binds the row to its layout; the row takes the layout's size. */
	public void setTemplate(LayoutNode template) {
		this.template = template;
		template.hasPendingTasks();
		this.screenX = template.width2;
		this.screenY = template.height2;
	}

	/** A new row of the subclass's own class, which newCell binds to a copy of this layout. */
	protected abstract LayoutRow newRow();

	@Override
	public final TileCell newCell() {
		LayoutRow cell = newRow();
		cell.loader = this.loader;
		cell.setTemplate(this.template.createCopy());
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

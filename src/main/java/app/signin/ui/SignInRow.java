package app.signin.ui;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.ui.Widget;
import engine.Actor;

/**
 * One day of the sign-in list: its reward shown in the row layout.
 */
public final class SignInRow extends TileCell {

	public UiCache loader;
	public LayoutNode template;
	public Actor item;

	/** Binds the row to its layout; the row takes the layout's size. */
	public final void setTemplate(LayoutNode template) {
		this.template = template;
		template.hasPendingTasks();
		this.screenX = template.width2;
		this.screenY = template.height2;
	}

	@Override
	public final TileCell newCell() {
		SignInRow cell = new SignInRow();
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

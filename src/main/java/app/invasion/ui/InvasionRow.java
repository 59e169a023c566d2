package app.invasion.ui;

import app.dialog.LayoutRow;
import app.layout2.LayoutNode;

/**
 * One cell of the invasion board: a row of the board, as wide as the cells the screen cut the
 * progress area into.
 */
public final class InvasionRow extends LayoutRow {

	public int cellWidth;

	/** Binds the row to its layout; the row takes the layout's size, with the given width. */
	public final void setTemplate(LayoutNode template, int cellWidth) {
		this.cellWidth = cellWidth;
		setTemplate(template);
	}

	@Override
	public final void setTemplate(LayoutNode template) {
		super.setTemplate(template);
		this.screenX = this.cellWidth;
	}

	@Override
	protected final LayoutRow newRow() {
		InvasionRow cell = new InvasionRow();
		cell.cellWidth = this.cellWidth;
		return cell;
	}
}

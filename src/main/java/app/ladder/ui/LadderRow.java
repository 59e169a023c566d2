package app.ladder.ui;

import app.dialog.LayoutRow;

/**
 * One row of the ladder list the HUD opens: an entry of the ladder shown in the row layout.
 */
public final class LadderRow extends LayoutRow {

	@Override
	protected final LayoutRow newRow() {
		return new LadderRow();
	}
}

package app.invasion.ui;

import app.mathutil.ObjectList;

/**
 * The invasion the HUD shows: the rows of its board, how many are done and the row selected
 * (-1 none).
 */
public final class InvasionBoard {

	public Board board = new Board();
	public int done;
	public int selected = -1;

	/** Clears the selection; the board opens with none. */
	public final void reset() {
		this.selected = -1;
	}

	public static final class Board {
		public ObjectList rows = new ObjectList();
	}
}

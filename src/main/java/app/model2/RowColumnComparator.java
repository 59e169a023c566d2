/*
 * Sorts HuntEntry actors by ascending row and, when rows are equal, by ascending column. Both
 * arguments must be HuntEntry instances, or the casts fail.
 */
package app.model2;

import engine.Actor;
import app.stack.ViewSorter;

/** Orders hunt entries by row, then by column. */
public final class RowColumnComparator extends ViewSorter {
	@Override
	public final int compare(Actor entry1, Actor entry2) {
		HuntEntry firstEntry = (HuntEntry)entry1;
		HuntEntry secondEntry = (HuntEntry)entry2;
		int rowDiff = firstEntry.row - secondEntry.row;
		if (rowDiff == 0) {
			return firstEntry.column - secondEntry.column;
		}
		return rowDiff;
	}
}

package app.game.task;

import app.mathutil.IntList;

/**
 * Counts of the items the island hands out, by item id.
 */
public final class Inventory {

	public IntList counts = new IntList();
	// The last item granted with notify set, -1 when none.
	public int lastNotified = -1;

	/** Adds count of item id; with notify the item is kept as the last one to be shown. */
	public final void grant(int id, int count, boolean notify) {
		if (id >= this.counts.values.length) this.counts.resize(id + 1);
		this.counts.values[id] += count;
		if (notify) this.lastNotified = id;
	}

	public final int count(int id) {
		return id < this.counts.values.length ? this.counts.values[id] : 0;
	}
}

package app.game.task;

import app.mathutil.IntList;

/**
 * Events the island posts for the screens that follow it (8: a crop was harvested); read and
 * cleared by whoever follows them.
 */
public final class EventBus {

	public IntList posted = new IntList();

	public final void post(int event) {
		this.posted.add(event);
	}
}

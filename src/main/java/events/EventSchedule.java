package events;

import engine.Actor;

/**
 * The days of a timed event: dayInfo holds its start and the end of its claiming (server seconds).
 */
public final class EventSchedule extends Actor {
	public Days dayInfo = new Days();

	public static final class Days {
		public int start;
		public int end;

		public int startTime() {
			return this.start;
		}

		// Claiming closes at this time.
		public int dayCount() {
			return this.end;
		}
	}
}

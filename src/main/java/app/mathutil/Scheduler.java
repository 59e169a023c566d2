package app.mathutil;

/**
 * The start-up queue: init() gives a fresh empty queue (at the start and after each reset of the
 * game), getQueue() the current one.
 */
public final class Scheduler {
	private static ObjectList queue = new ObjectList();

	public static void init() {
		queue = new ObjectList();
	}

	public static ObjectList getQueue() {
		return queue;
	}
}

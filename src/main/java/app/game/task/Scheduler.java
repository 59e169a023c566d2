package app.game.task;

/**
 * When building 3013 is ready again (server seconds).
 */
public final class Scheduler {

	public int readyAt;

	public final boolean isReady(int now) {
		return now >= this.readyAt;
	}
}

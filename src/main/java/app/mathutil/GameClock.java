package app.mathutil;

/**
 * A time that runs on with the device's monotonic clock from the moment it is set. A new one
 * shows the device's time; set() puts it at another time, e.g. the server's time from a reply,
 * so that later changes of the device's date do not move it.
 */
public final class GameClock {
	// The time in milliseconds when it was set, and the monotonic clock at that moment.
	long base;
	long setAt;

	public GameClock() {
		this.base = System.currentTimeMillis();
		this.setAt = System.nanoTime() / 1000000L;
	}

	public final void set(Timestamp millis) {
		this.base = millis.value;
		this.setAt = System.nanoTime() / 1000000L;
	}

	/**
	 * The time it shows now, in whole seconds since the Unix epoch.
	 */
	public final int now() {
		return (int)((this.base + System.nanoTime() / 1000000L - this.setAt) / 1000L);
	}
}

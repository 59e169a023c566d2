package app.mathutil;

import engine.BaseRenderer;

public final class Clock extends BaseRenderer {
	/**
	 * Whole seconds since the Unix epoch, truncated to int.
	 */
	public static final int currentSeconds() { return (int)(System.currentTimeMillis() / 1000L);}

	/** The loaded duration in milliseconds. */
	private long millis;

	public final void reset() { this.millis = 0L; }

	/** Loads a duration in milliseconds; 75000 reads as 0 hours, 1 minute, 15 seconds. */
	public final void load(Timestamp time) { this.millis = time.value; }

	public final int hours() { return (int)(this.millis / 3600000L); }

	public final int minutes() { return (int)(this.millis / 60000L % 60L); }

	public final int seconds() { return (int)(this.millis / 1000L % 60L); }

	/** When update() last ran (ms); a screen calls it once it is loaded, so its load time is not taken for a frame's. */
	public static long lastUpdate;

	public static void update() { lastUpdate = System.currentTimeMillis(); }
}

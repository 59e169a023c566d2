package app.mathutil;

/**
 * Counts the frames since a scene started.
 */
public final class Ticker {
	public static int frames;

	private Ticker() {
	}

	/**
	 * Starts the count again from 0.
	 */
	public static void reset() {
		frames = 0;
	}
}

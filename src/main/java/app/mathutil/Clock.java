package app.mathutil;

import engine.BaseRenderer;

public final class Clock extends BaseRenderer {
	/**
	 * Whole seconds since the Unix epoch, truncated to int.
	 */
	public static final int currentSeconds() { return (int)(System.currentTimeMillis() / 1000L);}
}

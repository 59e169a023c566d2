package app.mathutil;

import engine.Actor;

/**
 * Linear congruential random numbers; the same seed gives the same sequence.
 */
public final class LcgRandom extends Actor {
	private long seed;

	public LcgRandom() {
		setSeed((int) System.currentTimeMillis());
	}

	public final void setSeed(int seed) {
		this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
	}

	private int next() {
		seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		return (int) (seed >>> 17);
	}

	/** A number from 0 up to, not including, bound; 0 when bound is 0 or less. */
	public final int nextInt(int bound) {
		return bound <= 0 ? 0 : next() % bound;
	}

	/** A number from min up to, not including, max. */
	public final int nextInt(int min, int max) {
		return min + nextInt(max - min);
	}

	/** A number from min to max, both included. */
	public final int nextInclusive(int min, int max) {
		return min + nextInt(max - min + 1);
	}
}

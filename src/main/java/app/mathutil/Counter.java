/*
 * A mutable holder for one public int count, with no behaviour.
 */
package app.mathutil;

public final class Counter extends engine.BaseRenderer {
	public int count;
}

/*
 * Holds a mutable pair of int coordinates.
 */
package app.mathutil;

import engine.Actor;

/** Integer point. */
public final class Point2 extends Actor {
	public int x;
	public int y;

	public Point2() {
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

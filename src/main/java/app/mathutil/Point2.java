package app.mathutil;

import engine.Actor;

/** Integer point. */
public final class Point2 extends Actor {
	public int x;
	public int y;
}

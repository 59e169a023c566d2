package app.mathutil;

import engine.Actor;

/** Integer width and height. */
public final class Size extends Actor {
	public int width;
	public int height;
}

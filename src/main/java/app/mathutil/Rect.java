package app.mathutil;

import engine.Actor;

/**
 * Integer rectangle: top-left corner and size.
 */
public final class Rect extends Actor {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {}
	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * True when (px, py) lies inside the rectangle; the left and top edges are inside, the right
	 * and bottom edges are not.
	 */
	public static boolean contains(int rx, int ry, int rw, int rh, int px, int py) {
		return px >= rx && py >= ry && px < rx + rw && py < ry + rh;
	}
}

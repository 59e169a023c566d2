/*
 * Sizes are computed once at class load (width 12, height 12 + 6 = 18, depth 18 × 2 − 12 = 24), so
 * a later change to WIDTH leaves the other two as they were.
 */
package ElviVex;

public final class Sizes {
	public static int WIDTH = 12;
	public static int HEIGHT = WIDTH + WIDTH / 2;
	public static int DEPTH = HEIGHT * 2 - WIDTH;
}

/*
 * Creates eight empty slot lists and offers static rectangle tests for a point and for a pair of
 * rectangles.
 */
package app.sprite;

import engine.Actor;
import app.mathutil.ObjectList;

public final class SlotPanel extends Actor {
	ObjectList slots = new ObjectList(8);
	public SlotPanel() {
		for (int i = 0; i < 8; i++)
			slots.set(i, new ObjectList());
	}

	public final static boolean contains(int rcX, int rcY, int rcW, int rcH, int x, int y) {
		// Edges are inclusive: a box at x 0 with width 10 contains x 0 to 9.
		return x >= rcX && x <= rcX + rcW - 1 && y >= rcY && y <= rcY + rcH - 1;
	}

	public final static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0 && x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}

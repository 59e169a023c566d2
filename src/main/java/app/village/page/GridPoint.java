/*
 * A column and row; VillagePainter writes them into its title text.
 */
package app.village.page;

import engine.Actor;

public final class GridPoint extends Actor {
	// --- Instance fields ---
	public int col;
	public int row;
}

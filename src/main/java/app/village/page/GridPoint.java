package app.village.page;

import app.actor.Actor;

public final class GridPoint extends Actor {
	// --- Instance fields ---
	public int col;
	public int row;
}

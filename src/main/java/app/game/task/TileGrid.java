package app.game.task;

/**
 * The island's tile size in pixels; toTile turns a pixel offset from origin into tiles.
 */
public final class TileGrid {

	public int tileSize = 32;

	public final int toTile(int origin, int x) {
		return (x - origin) / this.tileSize;
	}
}

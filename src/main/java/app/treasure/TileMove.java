package app.treasure;

import engine.Actor;
import app.action.Action;

/** Result of a cursor step: the direction used and the tile reached (null when off the grid). */
public final class TileMove extends Actor
{
    /**
     * Null when the step leaves the grid.
     */
    public Action tile;
    public int direction;
}

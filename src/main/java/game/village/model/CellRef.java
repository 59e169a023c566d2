package game.village.model;

import engine.Actor;

/**
 * Building ID and item ID read from a cell entry.
 */
public final class CellRef extends Actor {
    public int buildingId;
    public int itemId;
}

package app.grid;

import engine.Actor;

/**
 * Count kept for one price entry.
 */
public final class CellRecord extends Actor {
    /** Price entry this record belongs to. */
    public PriceEntry data;
    /**
     * Each record is keyed by its price entry id.
     */
    public int count;
    public int level;
}

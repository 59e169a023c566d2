package app.grid;

import engine.Actor;
import app.at.event.BaseAction;

/**
 * Result of a step on the grid: the target cell and the direction.
 */
public final class Move extends Actor {
    /**
     * Null when the step leaves the grid.
     */
    public BaseAction cell;
    public int direction;
}

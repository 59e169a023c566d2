package app.grid;

import engine.Actor;
import app.at.event.BaseAction;
import app.sprite.Sprite;

/**
 * Cursor on the grid: its coordinates and current cell.
 */
public final class Pointer extends Actor {
    public int x;
    public int y;
    /**
     * -1 until an index is set.
     */
    public int index = -1;
    public BaseAction action;
    public Sprite link = null;

    /** Set the cell position coordinates. */
    public final void setCoords(int x, int y) {
        this.x = x;
        this.y = y;
    }
}

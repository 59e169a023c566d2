package app.treasure;

import engine.Actor;
import app.sprite.Sprite;
import app.action.Action;

/** Cursor on the tile map. */
public final class MapCursor extends Actor
{
    public Sprite path;
    /** Direction written into the saved state; -1 until set. */
    public int cursorDirection;
    /** Tile under the cursor. */
    public Action tile;
    public int x;
    public int y;

    /**
     * No path sprite at first, and the direction stays -1 until something sets it.
     */
    public MapCursor()
    {
        this.path = null;
        this.cursorDirection = -1;
    }

    /**
     * Sets only the pixel coordinates; the tile field stays unchanged.
     */
    public final void setPosition(int positionX, int positionY)
    {
        this.x = positionX;
        this.y = positionY;
    }
}

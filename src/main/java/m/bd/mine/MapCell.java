package m.bd.mine;

import engine.Actor;
import app.sprite.Sprite;

/**
 * One map tile: its kind, grid position, count and sprite.
 */
public final class MapCell
extends Actor {
    public int kind;
    // row is the tile's x (its place in a line of Board.cells), col its y: the screens read them so
    // (VillageScreen.cellPosition, Board.getTileAt)
    public int row;
    public int col;
    public int count;
    public Sprite sprite;
    
    public MapCell() {
        this.sprite = null;
    }
}

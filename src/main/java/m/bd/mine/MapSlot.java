/*
 * Holds a grid slot's row and column indices, its MapCell and sprite view; selected starts at -1.
 */
package m.bd.mine;

import engine.Actor;
import app.sprite.Sprite;

public final class MapSlot
extends Actor {
    public int rowIndex;
    public int colIndex;
    public MapCell cell;
    public Sprite view;
    public int selected;
    
    public MapSlot() {
        this.view = null;
        this.selected = -1;
    }
}

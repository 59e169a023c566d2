/*
 * Plain holder for a tile type, flags, grid position, rotation and child views.
 */
package app.treasure;

import engine.Actor;
import app.stack.ViewStack;

public final class Stage extends Actor
{
    public int tileType;
    public int flags;
    public int rowIndex;
    public int colIndex;
    public int rotation;
    public ViewStack children = null;
}

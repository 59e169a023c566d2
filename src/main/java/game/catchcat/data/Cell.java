package game.catchcat.data;

import engine.Actor;

/**
 * One drawable entry of the catch-the-cat board: its screen point, its type (0 a block, 1 the cat)
 * and the animation frame it was last drawn with.
 */
public final class Cell extends Actor {
    public int x;
    public int y;
    public int type;
    public int item;
}

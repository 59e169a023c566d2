package app.manor.model;

import app.config.GameState;
import engine.Actor;

/**
 * Plain data holder for one manor slot; fields are filled by callers.
 */
public final class ManorSlot extends Actor
{
    public int current;
    public int count;
    public int capacity;
    public int start;
    public int slots;
    public int level;
    public int rate;
    // What one harvest of the crop yields, and how long the crop grows (seconds).
    public int seed;
    public int size;

    public ManorSlot()
    {
    }

    public final boolean hasCapacity()
    {
        GameState game = GameState.getInstance();
        // True only while the level is below start, so an equal level already counts as no capacity.
        return game.getLevel() < this.start;
    }
}

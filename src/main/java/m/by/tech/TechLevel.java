package m.by.tech;

import engine.Actor;
import app.mathutil.IntList2;

/** Upgrade state of a single tech for this player: the shared definition plus a level. */
public final class TechLevel extends Actor
{
    /** Reference to the shared tech definition. */
    public TechDef tech;

    /** Slot 0 holds the player's level of this tech. */
    public IntList2 levels = new IntList2();

    public TechLevel()
    {
        // Five slots are allocated and only slot 0 is used. setSize must run first so that set(0)
        // has a slot to write.
        this.levels.setSize(5);
    }

    public final int getLevel()
    {
        return this.levels.get(0);
    }

    public final void setLevel(final int lvl)
    {
        this.levels.set(0, lvl);
    }
}

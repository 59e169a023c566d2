/*
 * Tracks a position in a recipe's requirements: outerIndex picks the stage list and innerIndex an
 * entry in it. hasNext is true while a later stage exists or the current list has an entry after
 * innerIndex; current returns the entry at the position. For example, with [[10,20],[30]] at
 * (0,0), current is 10 and hasNext is true.
 */
package app.craft.data;

import engine.Actor;
import app.mathutil.IntList;

public final class CraftCursor extends Actor {
    public CraftStep  recipe;
    public int outerIndex;
    public int innerIndex;

    public final boolean hasNext() {
        CraftStep data = this.recipe;
        int wOuterIndex = this.outerIndex;
        int wInnerIndex = this.innerIndex;
        boolean moreStages = (wOuterIndex + 1) < data.requirements.size();
        if (moreStages)
            return true;

        IntList group = (IntList)data.requirements.get(wOuterIndex);
        return ((wInnerIndex + 1) < group.values.length);
    }

    public final int current() {
        CraftStep data = this.recipe;
        int wOuterIndex = this.outerIndex;
        int wInnerIndex = this.innerIndex;
        IntList group = (IntList)data.requirements.get(wOuterIndex);
        return group.values[wInnerIndex];
    }
}

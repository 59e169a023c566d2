/*
 * Compares FinalSlot objects by index as b minus a, so a larger index in a gives a negative
 * result.
 */
package app.arena.event;

import engine.Actor;
import app.stack.ViewSorter;

public final class FinalSlotComparator extends ViewSorter {

    @Override
    public final int compare(Actor a, Actor b) {
        FinalSlot i1 = (FinalSlot)a;
        FinalSlot i2 = (FinalSlot)b;
        return i2.index - i1.index;
    }

}

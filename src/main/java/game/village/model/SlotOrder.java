package game.village.model;

import engine.Actor;
import app.stack.ViewSorter;

/**
 * Comparator ordering slots by unlock day, highest first.
 */
public final class SlotOrder extends ViewSorter {
    @Override
    public final int compare(Actor left, Actor right) {
        BuildSlot entryA = (BuildSlot)left;
        BuildSlot entryB = (BuildSlot)right;
        // Returns B minus A, so a higher unlockDay sorts first; very large opposite-signed values
        // can overflow.
        int diff = entryB.unlockDay - entryA.unlockDay;
        return diff;
    }
}

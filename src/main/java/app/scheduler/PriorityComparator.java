/*
 * Sorts grid entries by kind, so pet slots come before empty slots and those before the purchase
 * slot.
 */
package app.scheduler;

import app.model2.PetSorter;
import engine.Actor;
import app.stack.ViewSorter;

public final class PriorityComparator extends ViewSorter {
    public PetSorter sorter;

    public PriorityComparator() {
        this.sorter = new PetSorter();
    }

    // Orders by slot kind; pet slots among themselves are ordered by PetSorter.
    @Override
    public final int compare(Actor a, Actor b) {
        QueueEntry la = (QueueEntry) a;
        QueueEntry lb = (QueueEntry) b;
        int r = la.kind - lb.kind;
        if (r != 0)
            return r;
        if (la.kind == 0)
            return this.sorter.compare(la.pet, lb.pet);
        // Both entries share a nonzero kind here, so they compare equal.
        return r;
    }
}

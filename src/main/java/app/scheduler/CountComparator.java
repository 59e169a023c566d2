/*
 * Orders queue entries by their pet's dateline, smallest first, returning the difference of the
 * two datelines.
 */
package app.scheduler;

import engine.Actor;
import app.stack.ViewSorter;

public final class CountComparator extends ViewSorter {
    public CountComparator() {
    }

    @Override
    public final int compare(Actor a, Actor b) {
        QueueEntry la = (QueueEntry) a;
        QueueEntry lb = (QueueEntry) b;
        return la.pet.dateline - lb.pet.dateline;
    }
}

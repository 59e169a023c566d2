/*
 * Sorts RingMember records by ascending waitSize, breaking ties by ascending waitSendTime.
 * Example: equal sizes with times 5 and 3 return 2, so the record with time 3 comes first.
 */
package app.session2;

import engine.Actor;
import app.stack.ViewSorter;

public final class SizeComparator extends ViewSorter {
    @Override
    public final int compare(Actor objA, Actor objB) {
        return ((RingMember)objA).waitSize == ((RingMember)objB).waitSize
                     ? ((RingMember)objA).waitSendTime - ((RingMember)objB).waitSendTime
                     : ((RingMember)objA).waitSize - ((RingMember)objB).waitSize;
    }
}

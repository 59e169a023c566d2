/*
 * compare returns a negative result when the first group has the higher minLv, so higher minimums
 * rank first.
 */
package app.arena.event;

import engine.Actor;
import app.stack.ViewSorter;

public final class MinLvComparator extends ViewSorter {
    @Override
    public int compare(Actor a, Actor b) {
        DayLevelInfo x = (DayLevelInfo) a;
        DayLevelInfo y = (DayLevelInfo) b;
        return y.minLv - x.minLv;
    }
}

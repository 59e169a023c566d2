package app.arena.event;

import engine.Actor;
import app.stack.ViewSorter;

/**
 * Orders by round from highest to lowest.
 */
public final class LevelComparator extends ViewSorter {
    @Override
    public int compare(Actor a, Actor b) {
        ItemInfo x = (ItemInfo) a;
        ItemInfo y = (ItemInfo) b;
        return y.roundNo - x.roundNo;
    }
}

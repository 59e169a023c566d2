/*
 * Orders LadderLevel actors for a ViewSorter by subtracting their minPoints, so a level with fewer
 * minimum points comes first.
 */
package app.ladder.data;

import engine.Actor;
import app.stack.ViewSorter;

/**
 * Sorts LadderLevel entries by minPoints ascending.
 */
public final class ScoreOrderComparator extends ViewSorter {

    @Override
    public final int compare(Actor o1, Actor o2) {
        LadderLevel a = (LadderLevel) o1;
        LadderLevel b = (LadderLevel) o2;
        return a.minPoints - b.minPoints;
    }
}

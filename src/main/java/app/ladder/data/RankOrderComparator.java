/*
 * Orders LadderOpponent actors for a ViewSorter by subtracting their kind values, so a smaller
 * kind comes first.
 */
package app.ladder.data;

import engine.Actor;
import app.stack.ViewSorter;

/**
 * Sorts LadderOpponent entries by kind ascending.
 */
public final class RankOrderComparator extends ViewSorter {

    @Override
    public final int compare(Actor o1, Actor o2) {
        LadderOpponent a = (LadderOpponent) o1;
        LadderOpponent b = (LadderOpponent) o2;
        return a.kind - b.kind;
    }
}

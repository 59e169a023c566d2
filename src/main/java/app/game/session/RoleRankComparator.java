/*
 * Compares two RoleEntry values by rank, returning b's rank minus a's, so a higher rank compares
 * as smaller.
 */
package app.game.session;

import engine.Actor;
import app.stack.ViewSorter;

public final class RoleRankComparator extends ViewSorter {
    @Override public final int compare(Actor a, Actor b) {
        RoleEntry entryA = (RoleEntry) a;
        RoleEntry entryB = (RoleEntry) b;
        return entryB.rank - entryA.rank;
    }
}

/*
 * Orders MineEntry actors by minLevel by subtraction, so a lower level compares as smaller.
 */
package m.bd.mine;

import engine.Actor;
import app.stack.ViewSorter;

public final class MineLevelComparator
extends ViewSorter {
    @Override
    public final int compare(final Actor a, final Actor b) {
        final MineEntry entryA = (MineEntry)a;
        final MineEntry entryB = (MineEntry)b;
        return entryA.minLevel - entryB.minLevel;
    }
}

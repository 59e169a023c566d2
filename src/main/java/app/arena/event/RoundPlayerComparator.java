/*
 * Compares RoundPlayer objects by sortKey as b minus a, so a larger sortKey in a gives a negative
 * result.
 */
package app.arena.event;

import engine.Actor;
import app.stack.ViewSorter;

public final class RoundPlayerComparator extends ViewSorter {

    @Override
    public final int compare(Actor a, Actor b) {
        RoundPlayer i1 = (RoundPlayer)a;
        RoundPlayer i2 = (RoundPlayer)b;
        return i2.sortKey - i1.sortKey;
    }

}

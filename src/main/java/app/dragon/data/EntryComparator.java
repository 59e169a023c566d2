/*
 * Orders two Venation actors by id, returning first minus second, so lower ids sort ahead.
 */
package app.dragon.data;

import engine.Actor;
import app.stack.ViewSorter;

public final class EntryComparator extends ViewSorter {
    @Override
    public final int compare(Actor acc, Actor object1) {
        int value = ((Venation)acc).id;
        Venation venation = (Venation)object1;
        int value2 = venation.id;
        return value - value2;
    }
}

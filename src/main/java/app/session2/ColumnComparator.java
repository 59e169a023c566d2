/*
 * Orders PetTemplate entries by ascending reqLevel; both arguments are cast, so passing another
 * Actor type throws ClassCastException.
 */
package app.session2;

import engine.Actor;
import app.pet.data2.PetTemplate;
import app.stack.ViewSorter;

public final class ColumnComparator extends ViewSorter {
    @Override
    public final int compare(Actor objA, Actor objB) {
        PetTemplate a = (PetTemplate)objA;
        PetTemplate b = (PetTemplate)objB;
        return a.reqLevel - b.reqLevel;
    }
}

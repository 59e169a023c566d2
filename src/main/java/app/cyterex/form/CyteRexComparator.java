/*
 * Orders pets by ascending level, using the difference of their levels; both arguments must be Pet
 * instances.
 */
package app.cyterex.form;

import app.model2.Pet;
import engine.Actor;
import app.stack.ViewSorter;

public final class CyteRexComparator extends ViewSorter
{
    @Override
    public int compare( Actor a, Actor b) {
        Pet pa = (Pet)a;
        Pet pb = (Pet)b;
        return pa.getLevel() - pb.getLevel();
    }
}

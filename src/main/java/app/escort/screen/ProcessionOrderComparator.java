/*
 * Orders escort records by randomSeed, smaller first, setting the procession order before
 * showProcession builds the icons.
 */
package app.escort.screen;

import engine.Actor;
import app.escort.data.EscortRecord;
import app.stack.ViewSorter;

public final class ProcessionOrderComparator extends ViewSorter {
    @Override
    public final int compare(Actor a, Actor b) {
        EscortRecord aView = (EscortRecord) a;
        EscortRecord bView = (EscortRecord) b;
        return aView.randomSeed - bView.randomSeed;
    }
}

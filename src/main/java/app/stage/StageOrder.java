/*
 * Orders StageEntry records for ViewSorter by unlockLevel, returning the difference of the two
 * levels, so levels 3 and 7 give -4.
 */
package app.stage;

import app.stack.ViewSorter;
import engine.Actor;

public final class StageOrder extends ViewSorter {


    public StageOrder() {
    }


    @Override
    public final int compare(Actor a, Actor b) {
        StageEntry ea, eb;
        ea = (StageEntry)a;
        eb = (StageEntry)b;
        return ea.unlockLevel - eb.unlockLevel;
    }
}

/*
 * Orders placement requests by their target's dateline, then by the target's level when datelines
 * match, both ascending.
 */
package app.city.scene;

import engine.Actor;
import app.stack.ViewSorter;

public final class LevelSorter extends ViewSorter {

    @Override
    public int compare(Actor left, Actor right) {
        PlacementRequest a = (PlacementRequest) left;
        PlacementRequest b = (PlacementRequest) right;
        // Casts assume both actors are PlacementRequest; datelines 3 and 5 give -2, so a sorts
        // first.
        int cmp = (a.target.dateline - b.target.dateline);
        if (cmp == 0) {
            return a.target.getLevel() - b.target.getLevel();
        }
        return cmp;
    }
}

/*
 * Orders placement requests by passing their target pets to a PetSorter.
 */
package app.city.scene;

import engine.Actor;
import app.model2.PetSorter;
import app.stack.ViewSorter;

public final class ManorSorter extends ViewSorter {

    /**
     * One sorter is created per instance and reused for every comparison.
     */
    public PetSorter ordering = new PetSorter();

    @Override
    public int compare(Actor left, Actor right) {
        PlacementRequest a = (PlacementRequest) left;
        PlacementRequest b = (PlacementRequest) right;
        return ordering.compare(a.target, b.target);
    }
}

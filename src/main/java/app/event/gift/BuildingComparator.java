/*
 * Orders buildings for the city list: a building whose requirements are all met compares above one
 * that is not, and ties compare by cashRequired in reverse.
 */
package app.event.gift;

import engine.Actor;
import app.stack.ViewSorter;
import app.village.data.BuildingRequirements;

public final class BuildingComparator extends ViewSorter {
    @Override
    public int compare(Actor left, Actor right) {
        BuildingRequirements first = (BuildingRequirements) left;
        BuildingRequirements second = (BuildingRequirements) right;
        int firstAvailable = first.meetsAllRequirements() ? 1 : 0;
        int secondAvailable = second.meetsAllRequirements() ? 1 : 0;
        if (firstAvailable == secondAvailable) {
            // Example: left 5 and right 3 give 3 - 5 = -2, so the higher cost compares lower.
            return second.cashRequired - first.cashRequired;
        }
        return firstAvailable - secondAvailable;
    }
}

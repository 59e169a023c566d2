/*
 * Orders map areas by their numeric area id, highest first. An id that is not an integer makes
 * Integer.parseInt throw NumberFormatException.
 */
package app.grid;

import engine.Actor;
import game.dungeon.stage.MapArea;
import app.stack.ViewSorter;

/**
 * Sorts map areas by descending numeric area id.
 */
public final class CellIdComparator extends ViewSorter {

    @Override
    public int compare(Actor ctx, Actor elem) {
        MapArea left = (MapArea) ctx;
        MapArea right = (MapArea) elem;
        int a = Integer.parseInt(left.areaId.value);
        int b = Integer.parseInt(right.areaId.value);
        return b - a;
    }
}

/*
 * Orders map areas by numeric areaId, ascending, by parsing both ids and returning their
 * difference, so area 401 sorts before 402.
 */
package app.scene.village;

import engine.Actor;
import app.stack.ViewSorter;
import game.dungeon.stage.MapArea;

public final class ItemIdComparator extends ViewSorter {
   @Override
   public final int compare(Actor first, Actor second) {
      MapArea left = (MapArea)first;
      MapArea right = (MapArea)second;
      return Integer.parseInt(left.areaId.value) - Integer.parseInt(right.areaId.value);
   }
}

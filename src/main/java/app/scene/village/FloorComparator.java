/*
 * Orders dungeon stages by numeric dungeonId, ascending, by parsing both ids and returning their
 * difference, so 4203 sorts before 4210.
 */
package app.scene.village;

import engine.Actor;
import app.stack.ViewSorter;
import game.dungeon.stage.DungeonStage;

public final class FloorComparator extends ViewSorter {
   @Override
   public final int compare(Actor first, Actor second) {
      DungeonStage left = (DungeonStage)first;
      DungeonStage right = (DungeonStage)second;
      return Integer.parseInt(left.dungeonId.value) - Integer.parseInt(right.dungeonId.value);
   }
}

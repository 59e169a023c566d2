/*
 * Holds a row count and three keyed tables; findById looks an id up in itemList and casts the
 * found entry to DungeonStage.
 */
package app.config;

import engine.Actor;
import app.mathutil.RenderContext;
import app.pet.team.DataUtil;
import game.dungeon.stage.DungeonStage;

public final class SkillTable extends Actor {
   public int rowCount;
   public RenderContext bossList = null;
   public RenderContext monsterList = null;
   public RenderContext itemList = null;

   public final DungeonStage findById(int id) {
      return (DungeonStage)DataUtil.getData(this.itemList, id);
   }
}

/*
 * Holds the furnace layout and the player's position in it. loadFurnaces builds three maps from
 * one JSON object: enemies first, then stages that refer to those enemies, then doors that refer
 * to those stages, so the order of the loops matters. loadIds reads the door and floor ids and
 * their upper limits. Both methods return false and change nothing when given null.
 */
package game.floor.data;

import engine.Actor;
import app.battle.hero.HeroStats;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;

public final class FloorData extends Actor {
   public RenderContext furnaceDoors = null;
   public RenderContext furnaceEnemies = null;
   public RenderContext furnaces = null;
   /**
    * This is the lowest allowed door limit, and loadIds raises any smaller server value to 401.
    */
   public int doorIdMax = 401;
   public int savedDoorIdMax;
   public int savedFloorIdMax;
   public int floorIdMax;
   public int doorId = 0;
   public int floorId = 0;
   public int floorCount;

   public final boolean loadFurnaces(JsonObject json) {
      boolean loaded = false;
      if(json != null) {
         this.furnaceEnemies = new RenderContext();
         Text key = new Text();
         key.value = "furnaceEnemy";
         JsonArray enemies = json.getArray(key);
         int count = enemies.items.size();

         int index;
         for(index = 0; index < count; ++index) {
            JsonObject enemyJson = enemies.getObject(index);
            HeroStats enemy = new HeroStats();
            enemy.load(enemyJson);
            this.furnaceEnemies.put(enemy.enemyId, enemy);
         }

         this.furnaces = new RenderContext();
         key.value = "furnace";
         JsonArray stages = json.getArray(key);
         count = stages.items.size();

         for(index = 0; index < count; ++index) {
            JsonObject stageJson = stages.getObject(index);
            DungeonStage stage = new DungeonStage();
            // Stages resolve their enemies from furnaceEnemies, which must already be filled.
            stage.load(stageJson, this.furnaceEnemies);
            this.furnaces.put(stage.dungeonId, stage);
         }

         this.furnaceDoors = new RenderContext();
         key.value = "furnaceDoor";
         JsonArray doors = json.getArray(key);
         count = doors.items.size();

         for(index = 0; index < count; ++index) {
            JsonObject doorJson = doors.getObject(index);
            MapArea door = new MapArea();
            // Doors resolve their stages from furnaces, so the stages are loaded first.
            door.load(doorJson, this.furnaces);
            this.furnaceDoors.put(door.areaId, door);
         }

         loaded = true;
      }

      return loaded;
   }

   public final boolean loadIds(JsonObject json) {
      boolean loaded = false;
      if(json != null) {
         Text doorMaxKey = new Text("doorIdMax");
         if(json.has(doorMaxKey)) {
            this.doorIdMax = json.getInt(doorMaxKey);
            if(this.doorIdMax < 401) {
               this.doorIdMax = 401;
            }
         }

         Text floorMaxKey = new Text("floorIdMax");
         if(json.has(floorMaxKey)) {
            this.floorIdMax = json.getInt(floorMaxKey);
         }

         Text key = new Text("doorId");
         if(json.has(key)) {
            this.doorId = json.getInt(key);
         }

         key.value = "floorId";
         if(json.has(key)) {
            this.floorId = json.getInt(key);
         }

         // doorIdMax and floorIdMax are read a second time into the saved fields, which keep the
         // raw values: a server doorIdMax of 350 gives doorIdMax 401 but savedDoorIdMax 350.
         key = new Text("doorIdMax");
         if(json.has(key)) {
            this.savedDoorIdMax = json.getInt(key);
         }

         key.value = "floorIdMax";
         if(json.has(key)) {
            this.savedFloorIdMax = json.getInt(key);
         }

         loaded = true;
      }

      return loaded;
   }
}

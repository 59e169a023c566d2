package app.config;

import app.json.JsonObject;
import app.mathutil.Text;

/**
 * The fame a city level holds before the next level (seed table UserUpLevel: level -> amount).
 */
public final class LevelTable {
   public JsonObject levels = new JsonObject();

   public void load(JsonObject table) {
      if(table != null) {
         this.levels = table;
      }
   }

   // A level the table does not list holds 1, so the fame bar never divides by zero.
   public int capacityFor(int level) {
      Text key = Text.valueOf(level);
      return this.levels.has(key) ? this.levels.getInt(key) : 1;
   }
}

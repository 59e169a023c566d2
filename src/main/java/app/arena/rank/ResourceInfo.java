package app.arena.rank;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

/**
 * Resource state for the arena screen; fileData holds the "file" object from reply 2013.
 */
public final class ResourceInfo extends Actor {
   public int offset;
   public int count;
   public int level;
   public int total;
   public Text label;
   public int index;
   public int step;
   public int minValue;
   public int maxValue;
   public boolean ready;
   public boolean enabled;
   public Text name;
   public Text path;
   public JsonObject fileData;

   public ResourceInfo() {
   }
}

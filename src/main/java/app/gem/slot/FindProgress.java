package app.gem.slot;

import app.mathutil.Text;
import engine.Actor;
import java.util.HashMap;

/**
 * Counters of the gem finds, kept by key: the find reply (9401) sets the number of records it
 * brought under progressKey.
 */
public final class FindProgress extends Actor {
   public Text progressKey = new Text("gemFind");
   public HashMap<String, Integer> values = new HashMap<String, Integer>();

   public final void setValue(Text key, int value) {
      this.values.put(key.value, value);
   }
}

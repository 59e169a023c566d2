package app.config;

import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * Maps numeric ids to display names, keyed by the id as text.
 */
public final class NameTable extends Actor {
   public RenderContext nameMap = null;

   public final Text nameOf(int id) {
      Text key = Text.valueOf(id);
      // Missing ids return the placeholder text instead of null.
      return !this.nameMap.hasKey(key)?new Text("Unkown"):(Text)this.nameMap.get(key);
   }

   public final Text getName(int id, Text prefix) {
      Text key = Text.valueOf(id);
      Text result;
      if(!this.nameMap.hasKey(key)) {
         result = new Text("Unkown");
      } else {
         Text name = (Text)this.nameMap.get(key);
         Text suffix = new Text("`C");
         // Wraps prefix plus name in `c ... `C markup.
         result = (new Text("`c")).append(prefix).append(name).append(suffix);
      }

      return result;
   }

   public NameTable() {
      this.nameMap = new RenderContext();
   }
}

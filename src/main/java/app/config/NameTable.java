package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RecordStore;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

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

   /**
    * Fills the table from the language's text file, downloaded at the start (the save check's
    * step, SaveScene): an int count, then id and text pairs, the form RecordStore reads.
    */
   public final void load(Text file) {
      ResourceBuffer buffer = new ResourceBuffer();
      buffer.loadMode = 1;
      buffer.loadNetwork(file);
      RecordStore texts = new RecordStore();
      texts.readFrom(buffer);
      ObjectList ids = texts.keys();
      for (int i = 0; i < ids.size(); i++) {
         Text id = (Text) ids.get(i);
         this.nameMap.put(id.value, texts.getString(id));
      }
   }

   public NameTable() {
      this.nameMap = new RenderContext();
   }
}

package app.config;

import engine.Actor;
import app.mathutil.Text;

public final class SaveNames extends Actor {
   /**
    * The key name and the old/new tags are used alongside the seed version save file.
    */
   public Text seedVersionFile = new Text("seedVersion.sav");
   public Text seedVersionKey = new Text("key_seedVersion");
   public Text oldTag = new Text("old");
   public Text newTag = new Text("new");
   // The save's format marker (an int, 1), checked first at each start.
   public Text saveName = new Text("save.sav");
}

/*
 * Actor holding an entries list, created empty, the save file name "more.sav" and an empty
 * extraName.
 */
package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class ExtraSave extends Actor {
   public ObjectList entries = null;
   public Text moreSaveFile = new Text("more.sav");
   public Text extraName = new Text();

   public ExtraSave() {
      this.entries = new ObjectList();
   }
}

package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * The "more apps" list the server sends: its version, the file it is saved to and the
 * entries (app.model.AppEntry), whose icons are cached beside it.
 */
public final class MoreAppsCache extends Actor {
   public Text version = new Text("");
   public Text file = new Text("moreapps.sav");
   public ObjectList apps = new ObjectList();
}

/*
 * Holds two word lists and two cached resources, all starting null, plus the pak file names
 * badflags.pak and sensitivewordsII.pak.
 */
package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.net.CachedResource;

public final class FilterData extends Actor {
   public ObjectList badFlagList = null;
   public ObjectList sensitiveList = null;
   public CachedResource badFlagSet;
   public CachedResource sensitiveSet;
   public Text badFlagsPak = new Text("badflags.pak");
   public Text sensitiveWordsPak = new Text("sensitivewordsII.pak");
}

package app.config;

import app.mathutil.Text;
import engine.Actor;

/**
 * What the start hands the first screen: the client's resource version and the cache folder.
 */
public final class StartInfo extends Actor {
   public int versionTag;
   public Text cacheRoot;
}

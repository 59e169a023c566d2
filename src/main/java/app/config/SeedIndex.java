package app.config;

import engine.Actor;
import app.mathutil.Text;

/**
 * The saved checksums of the cached seed tables: one file, the checksums comma separated in the
 * tables' sorted name order. A cached table is used only while its checksum matches.
 */
public final class SeedIndex extends Actor {
   public Text file = new Text("seedindex.sav");
}

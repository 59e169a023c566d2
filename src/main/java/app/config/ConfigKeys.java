package app.config;

import engine.Actor;
import app.mathutil.Text;

/**
 * Names of the game's own save files. fileName keeps the checksums of the cached seed tables,
 * comma separated in the tables' sorted name order; a cached table is used only while its
 * checksum matches.
 */
public final class ConfigKeys extends Actor {
   public Text fileName = new Text("seedindex.sav");
   // Keys of the island's slot groups (SlotRegistry), in its group order.
   public Text plotsKey = new Text("plots");
   public Text harvestedKey = new Text("harvested");
   public Text containersKey = new Text("containers");
   public Text decorationsKey = new Text("decorations");
   public Text facilitiesKey = new Text("facilities");
}

package app.config;

import engine.Actor;
import app.mathutil.Text;

/**
 * The seed tables' version: the one saved on the device (current) and the one the server
 * names in its reply (latest). They differ when the seed tables must be fetched again.
 */
public final class SeedVersion extends Actor {
   // The save file and the key the current version is stored under.
   public Text file;
   public Text key;
   public Text current = new Text("");
   public Text latest = new Text("");

   public SeedVersion(Text file, Text key) {
      this.file = file;
      this.key = key;
   }
}

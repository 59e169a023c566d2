/*
 * Pairs a ResourceLoader and an ArenaData, both created along with the holder.
 */
package app.config;

import app.arena.rank.ArenaData;
import app.battle.hero.ResourceLoader;

public final class ConfigHolder {
   public ResourceLoader mainConfig = new ResourceLoader();
   public ArenaData subConfig = new ArenaData();
}

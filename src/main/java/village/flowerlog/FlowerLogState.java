package village.flowerlog;

import engine.Actor;

/**
 * Whether the flower log has entries the player has not seen (the sync poll sets it).
 */
public final class FlowerLogState extends Actor {
   public boolean hasNewLogs;
}

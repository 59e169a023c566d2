package game.workshop.model;

import engine.Actor;

/**
 * What kind of workshop item an item is (3 a free slot).
 */
public final class ItemInfo extends Actor {
   public int type;
}

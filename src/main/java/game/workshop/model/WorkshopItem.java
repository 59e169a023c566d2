package game.workshop.model;

import engine.Actor;

/**
 * One item of the workshop; a free slot (info.type 3) counts while it has an owner and is ready at
 * readyTime (server seconds).
 */
public final class WorkshopItem extends Actor {
   public ItemInfo info = new ItemInfo();
   public Actor owner;
   public int readyTime;
}

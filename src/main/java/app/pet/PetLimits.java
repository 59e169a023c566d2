package app.pet;

import engine.Actor;
import app.model2.Pet;

/**
 * The pets' care limits: the gold price of a claim, the feed cooldown (seconds added per feed,
 * and the cooldown at which feeding stops), the highest level a pet is fed to, and the gold price
 * of clearing a cooldown by the time left.
 */
public final class PetLimits extends Actor {
   public int cost = 10;
   public int gainPerTick = 600;
   public int cooldown = 3600;
   public int maxLevel = 100;
   public CostTable priceTable = new CostTable();

   /**
    * The claim level of a pet: its star level less one, so a one-star pet claims at level 0.
    */
   public final int indexOf(Pet pet) {
      return pet.getStarLevel() - 1;
   }
}

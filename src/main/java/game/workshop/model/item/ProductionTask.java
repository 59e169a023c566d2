package game.workshop.model.item;

import engine.Actor;

/**
 * A production task of the workshop: while running it fills its store by its recipe's rate plus
 * bonusPercent, up to the capacity of its level.
 */
public final class ProductionTask extends Actor {
   public boolean running;
   public Recipe recipe = new Recipe();
   public int bonusPercent;
   public int level;
   public int stored;
   // The capacity at level 0 and what each level adds.
   public int baseCapacity;
   public int capacityStep;

   public final int capacityAt(int level) {
      return this.baseCapacity + level * this.capacityStep;
   }
}

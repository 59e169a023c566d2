package app.pet.scene;

import engine.Actor;
import app.config.GameState;

/**
 * The pet shop's refresh: the server time its cooldown ends and the gold price of a pet
 * refresh; getPendingId() is the cooldown's seconds left, 0 once it is over.
 */
public final class PetShopState extends Actor {
   public int cooldownEnd;
   public int cost;

   public final int getPendingId() {
      int left = this.cooldownEnd - GameState.getInstance().clock.now();
      return left > 0 ? left : 0;
   }
}

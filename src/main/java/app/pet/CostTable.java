package app.pet;

import engine.Actor;

/**
 * A gold price by the time left on a cooldown: price gold for each started unit of seconds,
 * e.g. with a unit of 600 and a price of 1, 1250 seconds left cost 3 gold; nothing is left,
 * nothing is paid.
 */
public final class CostTable extends Actor {
   public int unit = 600;
   public int price = 1;

   public final int getCost(int seconds) {
      if (seconds <= 0) {
         return 0;
      }
      return (seconds + this.unit - 1) / this.unit * this.price;
   }
}

package app.scene.state;

import engine.Actor;

/**
 * The gold it costs to clear a cooldown early (city, escort, rob, magic cells, trade runs): unitPrice for each started unitSeconds still left,
 * e.g. 1 gold a started 10 minutes gives 2 for 11 minutes left; nothing once it is over.
 */
public final class CooldownPrices extends Actor {
   public int unitSeconds = 600;
   public int unitPrice = 1;

   public final int priceFor(int remainingSeconds) {
      if (remainingSeconds <= 0) {
         return 0;
      }
      return (remainingSeconds + this.unitSeconds - 1) / this.unitSeconds * this.unitPrice;
   }
}

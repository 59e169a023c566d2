/*
 * One TradeNPC settings entry; TradeState reads its income ratios as percentages.
 */
package app.trade;

import engine.Actor;

public final class TradeNpcConfig extends Actor {
   public int id;
   public int probability;
   public int incomeRatioMoney;
   public int incomeRatioRep;

   public TradeNpcConfig() {
   }
}

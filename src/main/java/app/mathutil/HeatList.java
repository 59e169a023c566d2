/*
 * Wraps one int; TradeAmountHandler uses it to carry changeAmt.
 */
package app.mathutil;

import engine.Actor;

public final class HeatList extends Actor {
   public int value;

   public HeatList() {
   }
}

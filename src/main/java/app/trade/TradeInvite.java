/*
 * Fields of the first invite parsed from reply 5506.
 */
package app.trade;

import engine.Actor;

public final class TradeInvite extends Actor {
   public int fuId;
   public int endDate;
   public int npcId;
   public int fsId;

   public TradeInvite() {
   }
}

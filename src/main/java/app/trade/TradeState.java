/*
 * Holds the player's trade state, filled in by TradeProtocol from server replies, and works out
 * income from it. The npcList entries are indexed by NPC id minus 161, so id 161 maps to index 0,
 * and npcBaseId starts at that first entry. Each income is an entry's ratio times a base value,
 * divided by 100.
 */
package app.trade;

import engine.Actor;
import app.config.GameState;
import app.mathutil.ObjectList;

public final class TradeState extends Actor {
   public int fbPriceValue;
   public int state;
   public int tradeTime;
   public int inviteUserNum;
   public int inviteTime;
   public int tradeInviteTimes;
   public int baseMoney;
   public int baseReputation;
   public int fbPrice;
   public int fbPriceSpan;
   public int fbPriceHighNpc;
   public int tradeTimes;
   public int refreshNpcTimes;
   public TradeInvite invite;
   public int npcBaseId;
   public int reserveOne;
   public int reserveTwo;
   public int endDate;
   public ObjectList tradeIds;
   public ObjectList npcList;
   public boolean loaded;

   public TradeState() {
      ObjectList none = null;
      this.tradeIds = none;
      this.npcList = none;
      this.npcBaseId = 161;
      this.state = -1;
      // Both lists start empty, so clear and add work before any reply arrives.
      this.tradeIds = new ObjectList();
      this.npcList = new ObjectList();
   }

   public final int getStatus() {
      GameState game = GameState.getInstance();
      int currentState = this.state;
      int none = 0;
      int status;
      // Only state 0 with a non-zero endDate gives a non-zero status: 1 once endDate is in the
      // past, otherwise 2.
      if (currentState == 0) {
         status = none;
         if (this.endDate != 0) {
            int now = game.clock.now();
            if (this.endDate - now < 0) {
               status = 1;
            } else {
               status = 2;
            }
         }
      } else {
         status = none;
         if (currentState == 1) {
            status = none;
         }
      }

      return status;
   }

   // NPC ids start at 161
   public final int getNpcIncome(int npcId) {
      int level = GameState.getInstance().player.getLevel();
      // Example: level 10 gives 10*10*4+2000 = 2400, and a ratio of 50 gives 50*2400/100 = 1200.
      return ((TradeNpcConfig)this.npcList.get(npcId - 161)).incomeRatioMoney * ((level * level * 4 + 2000) * 1) / 100;
   }

   public final int getMoneyIncome() {
      // A tradeTimes of 0 is stored as 1, so income covers at least one trade; baseMoney 100 with
      // a ratio of 150 gives 150*100/100 = 150.
      if (this.tradeTimes == 0) {
         this.tradeTimes = 1;
      }

      return ((TradeNpcConfig)this.npcList.get(this.npcBaseId - 161)).incomeRatioMoney * (this.baseMoney * this.tradeTimes) / 100;
   }

   public final int getReputationIncome() {
      if (this.tradeTimes == 0) {
         this.tradeTimes = 1;
      }

      return ((TradeNpcConfig)this.npcList.get(this.npcBaseId - 161)).incomeRatioRep * (this.baseReputation * this.tradeTimes) / 100;
   }
}

package app.lottery.model;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;

/**
 * Holds daily-lottery state: the snapshot sent before a draw, the last user reply and the drawn
 * prizes.
 */
public final class LotteryState extends Actor {
   public JsonObject userInfo;
   public JsonObject lotteryInfo;
   public ObjectList entries = null;
   public ObjectList drawnItems = null;

   public LotteryState() {
      this.entries = new ObjectList();
      this.drawnItems = new ObjectList();
   }
}

package app.lottery.model;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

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

   /**
    * The prizes the lottery's nine cards show (TaskScene), rows of influence and num as a draw's
    * (LotteryHandler): the prize type is the index of the kind the influence names.
    */
   public final void loadEntries(JsonArray rows) {
      String[] kinds = {"money", "goodsNum", "FBMoney", "monBallNum", "reputation"};
      this.entries.clear();
      for(int i = 0; rows != null && i < rows.items.size(); ++i) {
         LotteryEntry entry = new LotteryEntry();
         entry.influence = rows.getObject(i).getText(new Text("influence"));
         entry.count = rows.getObject(i).getInt(new Text("num"));
         for(int k = 0; k < kinds.length; ++k) {
            if(entry.influence.contains(new Text(kinds[k]))) {
               entry.prizeType = k;
            }
         }
         this.entries.add(entry);
      }
   }
}

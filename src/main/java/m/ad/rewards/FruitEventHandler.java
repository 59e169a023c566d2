/*
 * Applies fruit server messages to the shared FruitState and always returns null. Channel 8000
 * reloads the period and both history lists. Channel 8001 first records the rewards just won and
 * then does the same reload. Any other channel does nothing.
 */
package m.ad.rewards;

import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;
import m.ad.fruit.FruitState;
import m.ad.fruit.RewardEntry;
import m.ad.fruit.RewardItem;

/**
 * Handles the fruit protocol messages 8000 and 8001.
 */
public final class FruitEventHandler {

   public static Response handleFruitEvent(final int channel_, final JsonObject c_) {
      Response response = null;
      switch (channel_) {
      case 8000: {
         final GameState s_ = GameState.getInstance();
         Text v_ = new Text("Fruit");
         JsonObject o_ = c_.getObject(v_);
         s_.fruitState.parsePeriod(o_);
         v_.value = "FruitHistory";
         JsonArray a_ = c_.getArray(v_);
         s_.fruitState.loadFruits(a_);
         v_.value = "FruitHistoryLucky";
         a_ = c_.getArray(v_);
         s_.fruitState.loadHistory(a_);
         break;
      }
      case 8001: {
         final GameState s_2 = GameState.getInstance();
         Text v_2 = new Text("Reward");
         JsonArray a_ = c_.getArray(v_2);
         FruitState s_2_ = s_2.fruitState;
         int count = a_.items.size();
         // rewards is resized to this message's count and overwritten, so it holds only the latest
         // batch.
         s_2_.rewards.setSize(count);
         for (int i = 0; i < count; i++) {
            JsonObject o_2 = a_.getObject(i);
            RewardEntry item = new RewardEntry();
            Text k_ = new Text("fruitId");
            item.fruitId = o_2.getInt(k_);
            GameState s_9 = GameState.getInstance();
            Text k_9 = Text.valueOf(item.fruitId);
            // The fruitId must already be in rewardSeq. Type 10 copies rewardNum into both the
            // table item and the entry, type 8 keeps the newPets object, and other types leave the
            // entry's rewardNum at 0.
            RewardItem i2 = (RewardItem) s_9.fruitState.rewardSeq.getViewByKey(k_9);
            switch (i2.rewardType) {
            case 10:
               k_.value = "rewardNum";
               i2.rewardNum = o_2.getInt(k_);
               item.rewardNum = i2.rewardNum;
               break;
            case 8:
               k_.value = "newPets";
               item.newPets = o_2.getObject(k_);
               break;
            }
            s_2_.rewards.set(i, item);
            // index takes the running count before the increment, so rewards are numbered 0, 1, 2
            // and onward across messages.
            item.index = s_2_.rewardCount;
            s_2_.rewardCount++;
            // Each entry goes in at the front, so a batch ends up newest first.
            s_2_.luckyHistory.insert(0, item);
         }
         // The cap is applied once per batch: 299 old entries plus 3 new make 302, which setSize
         // cuts back to 300.
         if (s_2_.luckyHistory.size() > 300) {
            s_2_.luckyHistory.setSize(300);
         }
         v_2.value = "Fruit";
         JsonObject c_2 = c_.getObject(v_2);
         s_2.fruitState.parsePeriod(c_2);
         v_2.value = "FruitHistory";
         JsonArray a_2 = c_.getArray(v_2);
         s_2.fruitState.loadFruits(a_2);
         v_2.value = "FruitHistoryLucky";
         JsonArray a_3 = c_.getArray(v_2);
         s_2.fruitState.loadHistory(a_3);
         break;
      }
      }
      return response;
   }

   public FruitEventHandler() {
   }
}

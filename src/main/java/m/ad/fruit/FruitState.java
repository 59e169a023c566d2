/*
 * Holds the fruit event state reached through GameState: period counters, the reward table
 * rewardSeq keyed by fruitId text, and four lists. FruitEventHandler fills the period and lists
 * from server messages, and parseRewardItem fills the reward table. The list cells read both. The
 * constructor creates every container, so loaders can resize and fill them directly.
 */
package m.ad.fruit;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class FruitState extends Actor {

   public int periodNo;
   public int setNo;
   public int gameNo;
   public int prizesPool;
   /**
    * Running count of rewards received; each new RewardEntry takes the value from before the
    * increment as its index.
    */
   public int rewardCount;

   public ViewStack rewardSeq;
   public int fbPrice;
   public Text desc;
   /** Server time when the fruit event ends (its screen counts down to it); 0 until known. */
   public int endTime;

   public ObjectList fruits;
   public ObjectList history;
   public ObjectList rewards;
   public ObjectList luckyHistory;

   public final void parsePeriod(final JsonObject c_) {
      Text k_ = new Text("periodNo");
      this.periodNo = c_.getInt(k_);
      k_.value = "setNo";
      this.setNo = c_.getInt(k_);
      k_.value = "gameNo";
      this.gameNo = c_.getInt(k_);
      k_.value = "prizesPool";
      this.prizesPool = c_.getInt(k_);
   }

   public final void loadFruits(final JsonArray a_) {
      int count = a_.items.size();
      // The list is resized to the array length and every slot is overwritten, so each call
      // replaces the contents; an empty array leaves an empty list.
      this.fruits.setSize(count);
      for (int i = 0; i < count; i++) {
         JsonObject obj = a_.getObject(i);
         final ObjectList objectList = this.fruits;
         final int i2 = i;
         FruitHistoryEntry item = new FruitHistoryEntry();
         item.parseHistory(obj);
         objectList.set(i2, item);
      }
   }

   public final void loadHistory(final JsonArray a_) {
      int count = a_.items.size();
      // Same replace-all load as loadFruits, into history.
      this.history.setSize(count);
      for (int i = 0; i < count; i++) {
         final JsonObject obj = a_.getObject(i);
         final ObjectList objectList = this.history;
         final int i2 = i;
         final FruitHistoryEntry item = new FruitHistoryEntry();
         item.parseHistory(obj);
         objectList.set(i2, item);
      }
   }

   /**
    * Returns false and changes nothing for a null object. Otherwise each element of Item becomes a
    * RewardItem whose rewardItem name, trimmed and lowercased, maps to a type from 0 to 10; " Gold
    * " gives 0 and "crown" gives 10.
    */
   public final boolean parseRewardItem(final JsonObject c_) {
      Text k_ = null;
      if (c_ != null) {
         k_ = new Text("Item");
         JsonArray a_ = c_.getArray(k_);
         int count = a_.items.size();
         for (int i = 0; i < count; i++) {
            final JsonObject obj = a_.getObject(i);
            final RewardItem i2 = new RewardItem();
            Text k_2 = new Text("fruitId");
            i2.fruitId = obj.getInt(k_2);
            k_2.value = "rewardNum";
            i2.rewardNum = obj.getInt(k_2);
            k_2.value = "rewardItem";
            k_2 = obj.getText(k_2).trim().toLowerCase();
            if (k_2.matches(new Text("gold"))) {
               i2.rewardType = 0;
            } else if (k_2.matches(new Text("food"))) {
               i2.rewardType = 1;
            } else if (k_2.matches(new Text("diamond"))) {
               i2.rewardType = 2;
            } else if (k_2.matches(new Text("reputation"))) {
               i2.rewardType = 3;
            } else if (k_2.matches(new Text("monball"))) {
               i2.rewardType = 4;
            } else if (k_2.matches(new Text("yueli"))) {
               i2.rewardType = 5;
            } else if (k_2.matches(new Text("soul"))) {
               i2.rewardType = 6;
            } else if (k_2.matches(new Text("yellow"))) {
               i2.rewardType = 7;
            } else if (k_2.matches(new Text("egg"))) {
               i2.rewardType = 8;
            } else if (k_2.matches(new Text("behemoth"))) {
               i2.rewardType = 9;
            } else if (k_2.matches(new Text("crown"))) {
               i2.rewardType = 10;
            }
            // An unrecognised name leaves rewardType at its default 0, the same value as gold.
            final Text key = Text.valueOf(i2.fruitId);
            this.rewardSeq.add(i2, key);
         }
         // FBPrice and Desc are read from the outer object only after all items are stored.
         k_.value = "FBPrice";
         this.fbPrice = c_.getInt(k_);
         k_.value = "Desc";
         this.desc = c_.getText(k_);
         return true;
      }
      return false;
   }

   public FruitState() {
      this.rewardSeq = new ViewStack();
      this.fruits = new ObjectList();
      this.history = new ObjectList();
      this.rewards = new ObjectList();
      this.luckyHistory = new ObjectList();
   }
}

/*
 * One fruit history record, filled from a JSON object by parseHistory and read by the list cells.
 */
package m.ad.fruit;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class FruitHistoryEntry extends Actor {

   public int id;
   public int setNo;
   public int gameNo;
   public int uId;
   public Text uName;
   public int fruitId;
   public int rewardNum;
   public int dateline;

   public FruitHistoryEntry() {
   }

   /**
    * One Text key is reused for every lookup by changing its value, so each field reads the JSON
    * member of the same name.
    */
   public final void parseHistory(final JsonObject c_) {
      Text k_ = new Text("id");
      this.id = c_.getInt(k_);
      k_.value = "setNo";
      this.setNo = c_.getInt(k_);
      k_.value = "gameNo";
      this.gameNo = c_.getInt(k_);
      k_.value = "uId";
      this.uId = c_.getInt(k_);
      k_.value = "uName";
      this.uName = c_.getText(k_);
      k_.value = "fruitId";
      this.fruitId = c_.getInt(k_);
      k_.value = "rewardNum";
      this.rewardNum = c_.getInt(k_);
      k_.value = "dateline";
      this.dateline = c_.getInt(k_);
   }
}

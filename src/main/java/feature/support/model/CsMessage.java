package feature.support.model;

import app.json.JsonObject;
import app.mathutil.Text;
import engine.Actor;

/**
 * A service message the sync poll brings ("newCsMsgs"): its type, its arguments, the player it is
 * for, and when it was made and ends (server seconds).
 */
public final class CsMessage extends Actor {
   public JsonObject args;
   public Text type;
   public int createTime;
   public int endTime;
   public int userId;

   public final void set(JsonObject args, Text type, int createTime, int endTime, int userId) {
      this.args = args;
      this.type = type;
      this.createTime = createTime;
      this.endTime = endTime;
      this.userId = userId;
   }
}

/*
 * Fills a user record from a JSON object, reading each field only when its key is present, so an
 * absent key keeps the earlier value. The JSON keys do not match the field names: Id fills userId,
 * sId fills serverUserId, uId fills uid and myuId fills myUserId.
 */
package app.model3;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class UserInfo extends Actor {
   public int userId;
   public int serverUserId;
   public int myUserId;
   public int uid;
   public Text userName;
   public int count;
   public int got;
   public int time;

   public final void parseFields(JsonObject d) {
      int i;
      Text tk = new Text();
      // A single Text key is reused for every field by overwriting its value before each lookup.
      tk.value = "Id"; if (d.has(tk)) {
         i = d.getInt(tk);
         userId = i;
      }
      tk.value = "sId"; if (d.has(tk)) {
         i = d.getInt(tk);
         serverUserId = i;
      }
      tk.value = "uId"; if (d.has(tk)) {
         i = d.getInt(tk);
         uid = i;
      }
      tk.value = "myuId"; if (d.has(tk)) {
         i = d.getInt(tk);
         myUserId = i;
      }
      tk.value = "uName"; if (d.has(tk)) {
         userName = d.getText(tk);
      }
      tk.value = "count"; if (d.has(tk)) {
         i = d.getInt(tk);
         count = i;
      }
      tk.value = "got"; if (d.has(tk)) {
         i = d.getInt(tk);
         got = i;
      }
      tk.value = "time"; if (d.has(tk)) {
         i = d.getInt(tk);
         time = i;
      }
   }
}

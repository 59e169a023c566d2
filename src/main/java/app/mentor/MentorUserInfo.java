/*
 * Profile of one user taking part in a mentorship, filled field by field from a JSON object and
 * shared by reference with the records that name this user.
 */
package app.mentor;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class MentorUserInfo extends Actor {
  public int userId;
  public int serverId;
  public Text userName;
  public int sex;
  public Text avatar;
  public int level;
  public int mentorMorality;
  public int lastLogin;
  public int nation;
  public Text fightForce;

  /**
   * Null data changes nothing. Each key is optional, so a partial object updates only the fields
   * it carries and the rest keep their earlier values.
   */
  public final void load(JsonObject data) {
    if (data != null) {
      Text prop = new Text();
      prop.value = "uId";
      if (data.has(prop)) userId = data.getInt(prop);
      prop.value = "serverId";
      if (data.has(prop)) serverId = data.getInt(prop);
      prop.value = "sex";
      if (data.has(prop)) sex = data.getInt(prop);
      prop.value = "uName";
      if (data.has(prop)) userName = data.getText(prop);
      prop.value = "uAvatar";
      if (data.has(prop)) avatar = data.getText(prop);
      prop.value = "mentorMorality";
      if (data.has(prop)) mentorMorality = data.getInt(prop);
      prop.value = "level";
      if (data.has(prop)) level = data.getInt(prop);
      prop.value = "lastLogin";
      if (data.has(prop)) lastLogin = data.getInt(prop);
      prop.value = "nation";
      if (data.has(prop)) nation = data.getInt(prop);
      prop.value = "fightForce";
      if (data.has(prop)) fightForce = data.getText(prop);
    }
  }
}

/*
 * One mentorship between two users, filled from JSON and linked to profile objects held by the
 * manager. The date checks compare stored timestamps with the start of today, computed from the
 * game clock and time-zone offset. The reward helpers derive their numbers from the linked
 * apprentice profile's level, so load must run after the manager holds the profiles.
 */
package app.mentor;

import engine.Actor;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.membercard.MonthCard;

public final class MentorShipRecord extends Actor {
  /**
   * Shared references to profiles in the manager's stack, resolved by uid during load.
   */
  public MentorUserInfo apprentice;
  public MentorUserInfo mentor;
  public int id;
  public int mentorUid;
  public int apprenticeUid;
  public int closeness;
  public int dateline;
  public int levelStart;
  public int levelLast;
  public int status;
  public int cgStartDateline;
  public int cgSuccDateline;

  public final void load(JsonObject data, MentorManager mgr) {
    if (data != null) {
      Text prop = new Text();
      prop.value = "uIdM";
      if (data.has(prop)) {
        mentorUid = data.getInt(prop);
        prop = Text.valueOf(mentorUid);
        mentor = (MentorUserInfo) mgr.apprenticeRecords.getViewByKey(prop);
      }
      prop.value = "uIdA";
      if (data.has(prop)) {
        apprenticeUid = data.getInt(prop);
        prop = Text.valueOf(apprenticeUid);
        apprentice = (MentorUserInfo) mgr.apprenticeRecords.getViewByKey(prop);
      }
      prop.value = "closeness";
      if (data.has(prop)) closeness = data.getInt(prop);
      prop.value = "dateline";
      if (data.has(prop)) dateline = data.getInt(prop);
      prop.value = "levelStart";
      if (data.has(prop)) levelStart = data.getInt(prop);
      prop.value = "status";
      if (data.has(prop)) status = data.getInt(prop);
      prop.value = "cgStartDateline";
      if (data.has(prop)) cgStartDateline = data.getInt(prop);
      prop.value = "cgSuccDateline";
      if (data.has(prop)) cgSuccDateline = data.getInt(prop);
      prop.value = "id";
      if (data.has(prop)) id = data.getInt(prop);
      // Because levelStart is read earlier in load, levelLast falls back to it and never drops
      // below it. For example, levelStart 30 with levelLastMM 25 gives 30.
      prop.value = "levelLastMM";
      if (data.has(prop)) { levelLast = data.getInt(prop);
        levelLast = MathUtil.max(levelStart, levelLast);
      } else levelLast = levelStart;
    }
  }

  /**
   * False once success falls on today or later; otherwise the result depends on the start date.
   */
  public final boolean isReady() {
    if (isSucceeded()) return false;
    return isLevelReached();
  }

  /**
   * True when cgStartDateline is at or after today's day start. A timestamp from earlier today
   * counts; one from yesterday does not.
   */
  public final boolean isLevelReached() {
    GameState gameState = GameState.getInstance();
    int today = MonthCard.dayStart(gameState.clock.now(), gameState.timeZoneOffset);
    return cgStartDateline >= today;
  }

  public final boolean isSucceeded() {
    GameState gameState = GameState.getInstance();
    int today = MonthCard.dayStart(gameState.clock.now(), gameState.timeZoneOffset);
    return cgSuccDateline >= today;
  }

  /**
   * Returns 0 when no success time is set. Otherwise it takes the whole days between the two day
   * starts, minus one: a success two days ago gives 1 and one today gives -1.
   */
  public final int getDaysSince() {
    int days = 0;
    if (cgSuccDateline > 0) {
      GameState gameState = GameState.getInstance();
      int now = gameState.clock.now();
      int succTime = MonthCard.dayStart(cgSuccDateline, gameState.timeZoneOffset);
      int nowTime = MonthCard.dayStart(now, gameState.timeZoneOffset);
      days = (nowTime - succTime) / 86400 - 1;
    }
    return days;
  }

  /**
   * Takes the apprentice level capped at 60, subtracts levelStart, multiplies by 10 and floors at
   * 0. Level 45 from start 40 gives 50, and level 70 from start 40 gives 200.
   */
  public final int getPendingReward() {
    int currentLevel = apprentice.level;
    int levelCap = MathUtil.min(60, currentLevel);
    return MathUtil.max((levelCap - levelStart) * 10, 0);
  }

  /**
   * Adds the integers from levelLast+1 up to the smaller of the manager's apprenticeLevelMax and
   * the apprentice level. With levelLast 10, max 15 and level 13 this gives 11+12+13 = 36; an
   * empty range gives 0.
   */
  public final int getBonusSum() {
    GameState gameState = GameState.getInstance();
    int sum = 0;
    int start = levelLast + 1;
    int cap = gameState.mentorManager.apprenticeLevelMax;
    int apprLevel = apprentice.level;
    int end = MathUtil.min(cap, apprLevel);
    for (int i = start; i <= end; i++) {
      sum += i;
    }
    return sum;
  }
}

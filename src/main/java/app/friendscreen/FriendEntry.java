package app.friendscreen;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;

// One worship level entry: its name, level, the experience needed to
// level up, the bonus values and a list of WorshipInfo per tier.
public final class FriendEntry extends Actor {
  public Text name;
  public int wLevel;
  public int upLevelExp;
  public int dungeonExpRatio;
  public int reputationFriend;
  public int moneyFriend;
  public int worshipExpFriend;
  public ObjectList rewards;

  public FriendEntry() {
    rewards = null;
  }

  // Returns whether this is the maximum worship level (upLevelExp <= 0).
  public final boolean isFinished() {
    if (upLevelExp > 0) {
      return false;
    } else {
      return true;
    }
  }
}

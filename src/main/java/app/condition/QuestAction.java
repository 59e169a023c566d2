/*
 * A base action for rewards and steps, holding a type code, a done flag and a listener, plus a
 * parser that turns one "kind:value" entry into the matching action subclass. QuestNode.load
 * passes each ';'-separated reward entry through parse and drops the null returned for unknown
 * kinds. QuestNode and the handlers later read type to pick out entries such as type 10.
 */
package app.condition;

import m.bx.requirement.CoinRequirement;
import m.bx.requirement.GoldRequirement;
import m.bx.requirement.ItemRequirement;
import m.bx.requirement.LevelRequirement;
import m.bx.requirement.PowerRequirement;
import m.bx.requirement.SendAlertTask;
import m.bx.requirement.SendSignalTask;
import m.bx.requirement.ShowBattleTask;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Listener;

public class QuestAction extends Actor {
  public int type;
  public boolean done;
  public Listener target;

  public QuestAction() {
    super();
  }

  /**
   * The base text is null, which QuestNode.rewardText skips, so only subclasses that override this
   * appear in the reward summary.
   */
  public Text describe() {
    return null;
  }

  public void execute(Listener listener) {
    this.done = true;
  }

  /**
   * The kind before ':' is trimmed but the value is not, so spaces around the value reach
   * Integer.parseInt and throw NumberFormatException.
   */
  public static QuestAction parse(Text str) {
    QuestAction action;
    ObjectList parts = str.split(':');
    Text kind = ((Text)parts.get(0)).trim();
    Text value = (Text)parts.get(1);
    // A "pet" value holds three comma-separated numbers in the order stars, level, monster id:
    // "pet:3,10,42" sets 3, 10 and 42.
    if(kind.matches(new Text("pet"))) {
      ShowBattleTask petTask = new ShowBattleTask();
      ObjectList fields = value.split(',');
      petTask.stars = Integer.parseInt(((Text)fields.get(0)).value);
      petTask.level = Integer.parseInt(((Text)fields.get(1)).value);
      petTask.monsterId = Integer.parseInt(((Text)fields.get(2)).value);
      action = petTask;
    }
    else {
      // This is parsed before the kind is checked, so any non-"pet" entry, even an unrecognised
      // one, throws when its value is not an integer. For example, "gold:500" yields a
      // GoldRequirement with amount 500.
      int amount = Integer.parseInt(value.value);
      if(kind.matches(new Text("exp"))) {
        ItemRequirement expReward = new ItemRequirement();
        action = expReward;
        expReward.amount = amount;
      }
      else if(kind.matches(new Text("gold"))) {
        GoldRequirement goldReward = new GoldRequirement();
        action = goldReward;
        goldReward.amount = amount;
      }
      else if(kind.matches(new Text("diamond"))) {
        // The diamond count is stored in the level field, not in an amount field.
        LevelRequirement diamondReward = new LevelRequirement();
        action = diamondReward;
        diamondReward.level = amount;
      }
      else if(kind.matches(new Text("food"))) {
        CoinRequirement foodReward = new CoinRequirement();
        action = foodReward;
        foodReward.amount = amount;
      }
      else if(kind.matches(new Text("mana"))) {
        PowerRequirement manaReward = new PowerRequirement();
        action = manaReward;
        manaReward.amount = amount;
      }
      else if(kind.matches(new Text("reputation"))) {
        SendAlertTask reputationReward = new SendAlertTask();
        action = reputationReward;
        reputationReward.value = amount;
      }
      else if(kind.matches(new Text("orange"))) {
        SendSignalTask orangeReward = new SendSignalTask();
        action = orangeReward;
        orangeReward.value = amount;
      }
      else {
        // message for an unrecognised entry; it is built but not shown
        new Text("\u672a\u8bc6\u522b\u52a8\u4f5c ").append(str);
        // Null tells callers to skip the entry.
        action = null;
      }
    }

    return action;
  }
}

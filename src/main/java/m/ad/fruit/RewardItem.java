/*
 * A reward table entry keyed by fruitId; buildRewardMessage turns its type and amount into display
 * text.
 */
package m.ad.fruit;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.mathutil.Text;

public final class RewardItem extends Actor {

   public int fruitId;
   /**
    * Set from 0 to 10 by parseRewardItem according to the reward name.
    */
   public int rewardType;
   public int rewardNum;

   public RewardItem() {
   }

   /**
    * Picks a template by rewardType and replaces placeholder0 with rewardNum as a number. Type 9
    * is the exception: rewardNum is a nameTable id, and the looked-up name is inserted instead.
    * Type 2 with rewardNum 50 gives template 22083 with placeholder0 replaced by 50. Any type
    * outside 0 to 10 returns an empty Text.
    */
   public final Text buildRewardMessage() {
      final GameState s_ = GameState.getInstance();
      Text v_ = new Text();
      switch (this.rewardType) {
      case 0:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22068).replace(s_.placeholder0, v_);
         break;
      case 1:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22010).replace(s_.placeholder0, v_);
         break;
      case 2:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22083).replace(s_.placeholder0, v_);
         break;
      case 3:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22077).replace(s_.placeholder0, v_);
         break;
      case 4:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22025).replace(s_.placeholder0, v_);
         break;
      case 5:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22003).replace(s_.placeholder0, v_);
         break;
      case 6:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22134).replace(s_.placeholder0, v_);
         break;
      case 7:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22135).replace(s_.placeholder0, v_);
         break;
      case 8:
         v_ = Text.valueOf(this.rewardNum);
         v_ = NameResolver.nameOf(22136).replace(s_.placeholder0, v_);
         break;
      case 9:
         v_ = s_.nameTable.nameOf(this.rewardNum);
         v_ = NameResolver.nameOf(22060).replace(s_.placeholder0, v_);
         break;
      case 10:
         v_ = Text.valueOf(this.rewardNum);
         // Returns straight away, with the same result as breaking out of the switch.
         return NameResolver.nameOf(22137).replace(s_.placeholder0, v_);
      }
      return v_;
   }
}

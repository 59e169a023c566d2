/*
 * A plain holder for paging numbers and a reward's name and icon text.
 */
package app.model3;

import engine.Actor;
import app.mathutil.Text;

public final class RewardInfo extends Actor {
   public int pageIndex, pageSize, total;
   public Text rewardName, rewardIcon;
}

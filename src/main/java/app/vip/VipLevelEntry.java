/*
 * Plain record for one VIP level: its number, reward list and description text.
 */
package app.vip;

import engine.Actor;
import app.mathutil.Text;

public final class VipLevelEntry extends Actor {

    public int level;
    public RewardList rewards;
    public Text description;

    public VipLevelEntry() {
    }

}

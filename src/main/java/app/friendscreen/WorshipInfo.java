/*
 * Plain data for one worship option: its level, label, two costs, and the reputation and luck it
 * grants.
 */
package app.friendscreen;

import engine.Actor;
import app.mathutil.Text;

public final class WorshipInfo extends Actor {
    public int level;
    public Text label;
    public int count;
    public int goldCost;
    public int staminaCost;
    public int reputation;
    public int luck;
}

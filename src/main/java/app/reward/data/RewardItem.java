/*
 * One parsed reward: its list position, its type code and its amount.
 */
package app.reward.data;

import engine.Actor;

public final class RewardItem extends Actor {
    public int index;
    public int type;
    public int amount;

    public RewardItem() {
    }
}

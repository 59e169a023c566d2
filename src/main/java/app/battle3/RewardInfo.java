/*
 * Reward config paired with a minimum and a maximum value.
 */
package app.battle3;

import engine.Actor;
import game.dungeon.stage.Reward;

// 副本挑战回合
public final class RewardInfo extends Actor {
    public Reward config;
    public int minValue;
    public int maxValue;
}

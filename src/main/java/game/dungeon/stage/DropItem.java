/*
 * Holds one possible drop from a stage, filled by Reward.load.
 */
package game.dungeon.stage;

import engine.Actor;

public final class DropItem extends Actor {
    public int itemId;
    public int minCount;
    public int maxCount;
    public int chance;
}

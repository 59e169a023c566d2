package app.game.behavior;

/**
 * What the last finished building or cleared plot gave, shown as birds over it.
 */
public final class BuildReward {

	public int amount;
}

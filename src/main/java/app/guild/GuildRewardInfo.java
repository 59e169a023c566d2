/*
 * Holds a reward's id, type, count and status as plain integers.
 */
package app.guild;

import engine.Actor;

public final class GuildRewardInfo extends Actor {
	public int rewardId;
	public int rewardType;
	public int rewardCount;
	public int rewardStatus;
}

package app.guild;

import core.Actor;

/**
 * Holds only the welfare id.
 */
public final class GuildWelfare extends Actor {
	public int welfareId;
}

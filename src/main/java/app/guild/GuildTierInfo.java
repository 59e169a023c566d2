package app.guild;

import core.Actor;

/**
 * The bonus value granted for one tier.
 */
public final class GuildTierInfo extends Actor {
	public int tier; 
	public int bonus;
}

/*
 * Carries the id of the guild whose world map the guild subscreen shows.
 */
package app.guild.subscreen;

import engine.Actor;

public final class GuildWorldState extends Actor {

	public GuildWorldState()
	{
	}

	public int guildId;

}

/*
 * Holds a guild level and its experience value, with no behaviour.
 */
package app.guild;

import engine.Actor;

public final class GuildLevelInfo extends Actor {
	public int level; 
	public int exp;
}

/*
 * Holds a tier number and its bonus value.
 */
package app.guild;

import engine.Actor;

public final class GuildTierInfo extends Actor {
	public int tier; 
	public int bonus;
}

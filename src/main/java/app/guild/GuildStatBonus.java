/*
 * Holds flat hp, attack, defense and speed bonus values.
 */
package app.guild;

import engine.Actor;

public final class GuildStatBonus extends Actor {
	public int hp;
	public int attack;
	public int defense;
	public int speed;	
}

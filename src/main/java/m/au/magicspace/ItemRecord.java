package m.au.magicspace;

import engine.Actor;

/**
 * One "Items" config row of the magic space: the player levels it covers and the experience
 * each of the five magic NPCs gives at those levels.
 */
public final class ItemRecord extends Actor
{
	public int id;
	public int levelStart;
	public int levelEnd;
	public int exp1;
	public int exp2;
	public int exp3;
	public int exp4;
	public int exp5;
}

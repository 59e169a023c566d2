/*
 * One row of the config's NPC array: its Id and its probability value.
 */
package m.au.magicspace;

import engine.Actor;

public final class NpcEntry extends Actor
{
	public int npcId;
	public int probability;
}

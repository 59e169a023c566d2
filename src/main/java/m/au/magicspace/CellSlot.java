/*
 * Per-cell state: its position among the nine cells, its cooldown end time and its open flag.
 */
package m.au.magicspace;

import engine.Actor;

public final class CellSlot extends Actor
{
	public int index;
	public int cdEndTime;
	public int cellFlag;
}

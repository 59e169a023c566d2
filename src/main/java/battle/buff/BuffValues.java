/*
 * Holds one parsed split entry: type from its side text, plus count, cap and bonus.
 */
package battle.buff;

import engine.Actor;

public final class BuffValues extends Actor
{
	public int type;
	public int count;
	public int cap;
	public int bonus;
}

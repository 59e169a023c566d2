/*
 * A plain integer rectangle; ActionNode attaches one to a target slot as its animation marker.
 */
package battle.layout;

import engine.Actor;

public final class Rect extends Actor
{
	public int left;
	public int top;
	public int width;
	public int height;
}

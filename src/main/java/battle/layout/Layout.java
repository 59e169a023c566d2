package battle.layout;

import engine.Actor;

/**
 * A straight move from a start to an end point in a number of steps; stepX and stepY are the
 * moves per step scaled by 10000, so the position after n steps is start + step * n / 10000.
 */
public final class Layout extends Actor
{
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int steps;
	public int step;
	public int stepX;
	public int stepY;

	/**
	 * Takes one step; true once the last step is reached.
	 */
	public boolean advance()
	{
		if (step < steps) {
			step++;
		}
		return step >= steps;
	}
}

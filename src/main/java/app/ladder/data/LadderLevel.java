/*
 * Data for one ladder level; parseLadder fills it and currentLevel matches points against its
 * minPoints.
 */
package app.ladder.data;

import engine.Actor;
import app.mathutil.Text;

public final class LadderLevel extends Actor {
	public int levelId;
	public int minPoints;
	public int maxPoints;
	public int needs;
	public int bonus;
	public int count;
	public Text label;
}

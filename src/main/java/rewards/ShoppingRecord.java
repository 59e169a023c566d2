/*
 * One day's bucket, holding its start time in seconds and the percent the server sent.
 */
package rewards;

import engine.Actor;
import app.config.GameState;

final public class ShoppingRecord extends Actor
	{
	public int shoppingDate;
	public int percent;
	final public int computeReward()
		{
		GameState gs = GameState.getInstance();
		// Multiplies first and truncates; for example, percent 50 and rate 30 give 15.
		return this.percent * gs.rewardData.rewardRate / 100;
		}
	}

/*
 * Maps each RewardSlot to 0 while progress is below max times and to 1 otherwise; unfinished
 * against finished returns -1.
 */
package game.action;

import app.stack.ViewSorter;
import app.tasks.RewardSlot;
import engine.Actor;

public final class ReadyStateComparator extends ViewSorter {
	@Override
	public final int compare(Actor actor0, Actor actor1) {
		RewardSlot a = (RewardSlot) actor0;
		RewardSlot b = (RewardSlot) actor1;
		return (a.getProgress() >= a.getMaxTimes() ? 1 : 0) - (b.getProgress() < b.getMaxTimes() ? 0 : 1);
	}
}

/*
 * Orders RewardSlot actors by ascending slotIndex through their difference, e.g. slot 2 before
 * slot 5.
 */
package game.action;

import app.stack.ViewSorter;
import app.tasks.RewardSlot;
import engine.Actor;

public final class ActionOrderComparator extends ViewSorter {
	@Override
	public final int compare(Actor actor0, Actor actor1) {
		RewardSlot a = (RewardSlot) actor0;
		RewardSlot b = (RewardSlot) actor1;
		return a.slotIndex - b.slotIndex;
	}
}

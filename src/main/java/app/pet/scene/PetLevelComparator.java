/*
 * Orders hunt entries by ascending level; levels 3 and 7 give 3 - 7 = -4, so the level-3 entry
 * sorts first.
 */
package app.pet.scene;

import app.model2.HuntEntry;
import engine.Actor;
import app.stack.ViewSorter;

public final class PetLevelComparator extends ViewSorter {
	@Override
	public final int compare(Actor first, Actor second) {
		HuntEntry firstEntry = (HuntEntry) first;
		HuntEntry secondEntry = (HuntEntry) second;
		int firstLevel = firstEntry.level;
		int secondLevel = secondEntry.level;
		return firstLevel - secondLevel;
	}
}

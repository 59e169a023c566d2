package app.condition;

import app.condition.mission.Mission;
import app.mathutil.ObjectList;

/**
 * The goals the island's actions advance: the quest groups (GoalGroup), the event quests and the
 * missions. A building action marks them for a new check.
 */
public final class GoalTracker {

	public ObjectList groups = new ObjectList();
	public ObjectList eventQuests = new ObjectList();
	public ObjectList missions = new ObjectList();

	/** Marks every group for a new check of its goals. */
	public final void refresh() {
		for (int i = 0; i < this.groups.size(); i++) {
			((GoalGroup) this.groups.get(i)).changed = true;
		}
	}

	/** Marks every mission for a new count of its goals. */
	public final void recount() {
		for (int i = 0; i < this.missions.size(); i++) {
			((Mission) this.missions.get(i)).setChanged(true);
		}
	}
}

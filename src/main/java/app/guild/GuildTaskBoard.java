/*
 * Holds a task board's four lists, all created empty. hasTask and hasDoneTask look for a Reward
 * that sameAs matches, in openList and closedList respectively.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

public final class GuildTaskBoard extends Actor {
	public int boardId;
	
	public ObjectList taskList = null;
	public ObjectList doneList = null;
	public ObjectList openList = null;// ObjectList<Reward>
	public ObjectList closedList = null;// ObjectList<Reward>
	
	public GuildTaskBoard() {
		taskList = new ObjectList();
		doneList = new ObjectList();
		openList = new ObjectList();
		closedList = new ObjectList();
	}
	
	/**
	 * Scans from the end and returns at the first match; an empty list gives false. Every element
	 * is cast, so each must be a Reward.
	 */
	public final boolean hasTask(Reward reward) {
		for (int i = openList.size() - 1; i >= 0; --i) {
			Reward openReward = (Reward)openList.get(i);
			if (openReward.sameAs(reward)) return true;
		}
		return false;
	}

	public final boolean hasDoneTask(Reward reward) {
		for (int i = closedList.size() - 1; i >= 0; --i) {
			Reward closedReward = (Reward)closedList.get(i);
			if (closedReward.sameAs(reward)) return true;
		}
		return false;
	}


}

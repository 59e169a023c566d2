package app.bot.task;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

/**
 * Launches a TimedWalkTask; targetId is the building id and slot the id used to pick the slot
 * item.
 */
public final class ItemTaskLauncher extends QuestAction {
	public int targetId;
	public int slot;

	public ItemTaskLauncher() {
		this.type = 15;
	}

	@Override
	public Text describe() {
		return null;
	}

	@Override
	public void execute(Listener target) {
		// Marked done right away; the queued task carries on with the listener.
		done = true;
		this.target = target;
		var action = new TimedWalkTask();
		action.targetX = targetId;
		action.targetY = slot;
		action.task = target;
		action.client.rootScreen.addChild(action, null);
	}
}

/*
 * A quest action of type 15 that sets done and attaches a WalkToTileTask to the root screen,
 * carrying targetX, targetY and the listener.
 */
package app.bot.task;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class IntTaskLauncher extends QuestAction {
	public int targetX;
	public int targetY;

	public IntTaskLauncher() {
		this.type = 15;
	}

	@Override
	public Text describe() {
		return null;
	}

	@Override
	public void execute(Listener target) {
		done = true;
		this.target = target;
		var action = new WalkToTileTask();
		action.targetX = targetX;
		action.targetY = targetY;
		action.target = target;
		action.client.rootScreen.addChild(action, null);
	}
}

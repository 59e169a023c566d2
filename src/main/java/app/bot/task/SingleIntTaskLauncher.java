/*
 * A quest action of type 15 that sets done and attaches an ObjectTask, copying targetId into
 * buildingId and passing on the listener.
 */
package app.bot.task;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class SingleIntTaskLauncher extends QuestAction {
	public int targetId;

	public SingleIntTaskLauncher() {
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
		var action = new ObjectTask();
		action.buildingId = targetId;
		action.task = target;
		action.client.rootScreen.addChild(action, null);
	}
}

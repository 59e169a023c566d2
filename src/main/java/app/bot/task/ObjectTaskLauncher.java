/*
 * A quest action of type 15 that sets done and attaches an ObjectClickTask for building type
 * objectId, with the listener as its task.
 */
package app.bot.task;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class ObjectTaskLauncher extends QuestAction {
	public int objectId;

	public ObjectTaskLauncher() {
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
		var action = new ObjectClickTask();
		action.objectId = objectId;
		action.task = target;
		action.client.rootScreen.addChild(action, null);
	}
}

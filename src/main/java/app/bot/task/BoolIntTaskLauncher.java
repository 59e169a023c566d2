/*
 * A quest action of type 15 that sets done and then starts a BankTask. The task gets flag,
 * objectId and the listener, and is added to the root screen. setArguments fills both fields
 * before execute runs.
 */
package app.bot.task;

import app.mathutil.Text;
import app.condition.QuestAction;
import app.ui.Listener;

public final class BoolIntTaskLauncher extends QuestAction {
	public int objectId;
	public boolean flag;

	public BoolIntTaskLauncher() {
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
		var action = new BankTask();
		action.flag = flag;
		action.objectId = objectId;
		action.task = target;
		action.client.rootScreen.addChild(action, null);
	}

	public void setArguments(boolean flag, int objectId) {
		this.flag = flag;
		this.objectId = objectId;
	}
}

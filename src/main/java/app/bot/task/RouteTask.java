/*
 * Quest action that completes at once and attaches a WaitTask2 watching building type itemId, with
 * the listener as its owner.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class RouteTask extends QuestAction {

	
	public int itemId;
	
	@Override
	public final void execute(final Listener l) {
		done = true;
		target = l;
		final WaitTask2 revert = new WaitTask2();
		revert.itemId = itemId;
		revert.owner = l;
		revert.client.rootScreen.addChild(revert, null);
	}

	@Override
	public final Text describe() {
		return null;
	}
	
	public RouteTask() {
		type = 15;
	}
	
}

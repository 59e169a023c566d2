/*
 * Quest action that completes immediately and attaches a SearchTask for itemId, which reports back
 * to the given listener.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class ReturnTask extends QuestAction {

	
	public int itemId;
	
	@Override
	public final void execute(final Listener l) {
		done = true;
		target = l;
		final SearchTask revert = new SearchTask();
		revert.itemId = itemId;
		revert.owner = l;
		revert.client.rootScreen.addChild(revert, null);
	}

	@Override
	public final Text describe() {
		return null;
	}
	
	public ReturnTask() {
		type = 15;
	}
	
}

/*
 * Quest action that completes at once and attaches a FindTargetTask reporting to the listener; the
 * task's slot is filled from player attribute 7 after it is added.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class OpeningTask extends QuestAction {

	@Override
	public final void execute(final Listener l) {
		done = true;
		target = l;
		final FindTargetTask find = new FindTargetTask();
		find.owner = l;
		find.client.rootScreen.addChild(find, null);
		find.slot = find.client.player.attributes.get(7);
	}

	@Override
	public final Text describe() {
		return null;
	}

	public OpeningTask() {
		type = 15;
	}

}

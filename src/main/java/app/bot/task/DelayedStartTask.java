/*
 * Quest action that, when run, marks itself done and attaches a ClickQuestTask carrying the stored
 * target, with the listener as callback.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class DelayedStartTask extends QuestAction {

	public int targetX;
	public int targetY;
	public int targetZ;
	
	/**
	 * id lands in targetX and is passed on as targetId; x and y shift to targetY and targetZ.
	 */
	public final void setTarget(final int id,
			final int x, final int y) {
		targetX = id;
		targetY = x;
		targetZ = y;
	}
	
	@Override
	public final void execute(final Listener l) {
		done = true;
		target = l;
		final ClickQuestTask cq = new ClickQuestTask();
		cq.targetId = targetX;
		cq.targetX = targetY;
		cq.targetY = targetZ;
		cq.callback = l;
		cq.client.rootScreen.addChild(cq, null);
	}

	@Override
	public final Text describe() {
		return null;
	}

	public DelayedStartTask() {
		type = 15;
	}
}

/*
 * Quest action that completes at once and attaches a CombatTask3 that reports back to the
 * listener.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartCombatTask2 extends QuestAction {


	@Override
	public final void execute(final Listener l) {
		done = true;
		target = l;
		final CombatTask3 cmb = new CombatTask3();
		cmb.owner = l;
		cmb.client.rootScreen.addChild(cmb, null);
	}

	@Override
	public final Text describe() {
		return null;
	}

	public StartCombatTask2() {
		type = 15;
	}
}

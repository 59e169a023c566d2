/*
 * Listener that HomeScreen.scheduleSteps passes to Conversation.load: when it completes, step 0
 * refreshes the screen's header and step 1 calls scheduleSteps again.
 */
package app.home.load;

import engine.Actor;
import app.ui.Listener;

public final class HomeStep extends Listener {
	public HomeStep() {
		this.screen = (HomeScreen) defaultTarget;
	}

	@Override
	public final void onComplete(Actor result) {
		switch (this.step) {
		case 0:
			this.screen.refreshHeader();
			break;
		case 1:
			this.screen.scheduleSteps();
			break;
		default:
			break;
		}
	}

	public HomeScreen screen;
	public int step;

	public final void setScreen(HomeScreen inst, int step) {
		this.screen = inst;
		this.step = step;
	}
}

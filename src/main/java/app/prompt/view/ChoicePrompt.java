package app.prompt.view;

import app.mathutil.HeatList;
import app.ui.LayoutScreen;
import app.ui.Listener;

/**
 * A prompt with two choices: buttons 1 and 2 hand their number (a HeatList) to the listener and
 * close it; button 3 closes it with no choice.
 */
public final class ChoicePrompt extends LayoutScreen {
	// The prompt layout.
	public static final int LAYOUT = 178;

	public Listener listener;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void show(Listener listener) {
		this.listener = listener;
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}

	@Override
	public final void runTasks() {
		int pressed = this.stage.renderFrame();
		switch (pressed) {
			case 1:
			case 2: {
				close();
				HeatList choice = new HeatList();
				choice.value = pressed;
				this.listener.onComplete(choice);
				break;
			}
			case 3:
				close();
				break;
		}
	}
}

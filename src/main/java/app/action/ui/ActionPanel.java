package app.action.ui;

import app.mathutil.HeatList;
import app.ui.LayoutScreen;
import app.ui.Listener;

/**
 * The island's action panel: a press on button n closes it and hands n (a HeatList) to the
 * listener, the island's action handler.
 */
public final class ActionPanel extends LayoutScreen {
	// The action panel layout.
	public static final int LAYOUT = 186;

	public Listener listener;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void initialize(Listener listener) {
		this.listener = listener;
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}

	@Override
	protected final void closed(int pressed) {
		HeatList choice = new HeatList();
		choice.value = pressed;
		this.listener.onComplete(choice);
	}
}

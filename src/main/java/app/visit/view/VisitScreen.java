package app.visit.view;

import app.ui.LayoutScreen;

/**
 * Where the player goes to visit other players: button 1 opens the city map (scene 5), where
 * the other players are found; any other button only closes it.
 */
public final class VisitScreen extends LayoutScreen {
	// The screen layout.
	public static final int LAYOUT = 180;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void open() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}

	@Override
	protected final void closed(int pressed) {
		if (pressed == 1) {
			this.game.screens.setScene(5, 1, false);
		}
	}
}

package app.tower.ui;

import app.ui.LayoutScreen;

/**
 * The tower opened from the HUD: it shows the tower layout; any button closes it.
 */
public final class TowerScreen extends LayoutScreen {
	// The tower layout.
	public static final int LAYOUT = 183;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void setupScene() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}
}

package app.records.ui;

import app.ui.LayoutScreen;

/**
 * The player's records, opened from the HUD: it shows the records layout; any button closes it.
 */
public final class RecordsScreen extends LayoutScreen {
	// The records layout.
	public static final int LAYOUT = 181;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void open() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}
}

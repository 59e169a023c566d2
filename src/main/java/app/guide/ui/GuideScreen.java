package app.guide.ui;

import app.ui.LayoutScreen;

/**
 * The game guide opened from the HUD: it shows the guide layout; any button closes it.
 */
public final class GuideScreen extends LayoutScreen {
	// The guide layout.
	public static final int LAYOUT = 184;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void show() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}
}

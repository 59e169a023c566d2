package app.settlement.view;

import app.ui.LayoutScreen;

/**
 * The settlements overview opened from the HUD: it shows its layout; any button closes it.
 */
public final class SettlementScene extends LayoutScreen {
	// The settlement layout.
	public static final int LAYOUT = 185;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void setupScene() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}
}

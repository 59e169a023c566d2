package app.world.ui.map;

import app.ui.LayoutScreen;

/**
 * The world map opened from the HUD: button 1 opens the PvE world map (scene 6); any button
 * closes it.
 */
public final class WorldMapScreen extends LayoutScreen {
	// The world map layout.
	public static final int LAYOUT = 182;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void start() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}

	@Override
	protected final void closed(int pressed) {
		if (pressed == 1) {
			this.game.screens.setScene(6, 1, false);
		}
	}
}

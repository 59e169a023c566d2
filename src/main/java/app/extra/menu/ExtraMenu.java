package app.extra.menu;

import app.ui.LayoutScreen;

/**
 * The extra menu of the island: it shows the menu layout, and a press on any of its buttons
 * closes it.
 */
public final class ExtraMenu extends LayoutScreen {
	// The menu layout.
	public static final int LAYOUT = 179;

	public static void show() {
		new ExtraMenu().open();
	}

	/** Loads the layout and shows it over the screens, fading in. */
	public final void open() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		fadeIn();
	}
}

package app.pager;

import engine.Actor;

/**
 * Which nearby players the list shows: mode 0 everyone, 1 only sex 2, 2 everyone else; players
 * below minLevel are left out. Kept with the settings (GameSettings.searchSex, searchLevel).
 */
public final class NearbyFilter extends Actor {
	public int mode;
	public int minLevel;

	/** Takes the filter from the settings. */
	public final void load() {
		this.mode = game.settings.searchSex;
		this.minLevel = game.settings.searchLevel;
	}

	public final void save() {
		game.settings.searchSex = this.mode;
		game.settings.searchLevel = this.minLevel;
		game.settings.save();
	}
}

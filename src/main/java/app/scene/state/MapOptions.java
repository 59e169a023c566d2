package app.scene.state;

import engine.Actor;

/**
 * The city map's options: online shows the real map with the nearby players (off: the plain city
 * list). Kept with the settings (GameSettings.gpsEnabled).
 */
public final class MapOptions extends Actor {
	public boolean online;
	// Not saved: location found off at the map's start, and the one settings prompt already shown.
	public boolean locationDenied;
	public boolean locationPrompted;

	/** Takes the option from the settings (GameSettings.gpsEnabled, the real-GPS map). */
	public final void load() {
		this.online = game.settings.gpsEnabled;
	}

	public final void save() {
		game.settings.gpsEnabled = this.online;
		game.settings.save();
	}
}

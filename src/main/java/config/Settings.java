package config;

import app.mathutil.Text;

/**
 * The login screens' own settings: whether the channel flows start at their quick-start step, and
 * the text pending on the login screen (cleared when a flow is built).
 */
public final class Settings {
	private static Settings instance;

	public boolean quickStart;
	public Text pendingText;

	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}
}

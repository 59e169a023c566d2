package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Texts shared by many dialogs (titles, buttons).
 */
public final class CommonTexts extends Actor {
	// Part V
	public Text errorTitle = new Text();
	public Text promptText = new Text();
	public Text kingdomText = new Text();
	public Text viewReportText = new Text();
	public Text separator = new Text();
}

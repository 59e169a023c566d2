package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
	// Part B
	public Text dialogTitle = new Text();
   public Text conditionLabel = new Text();
   public Text emptyText = new Text();
}

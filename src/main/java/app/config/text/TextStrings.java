package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Messages and hints shown in dialogs and panels.
 */
public final class TextStrings extends Actor {
   public Text conditionLabel = new Text();
   public Text emptyText = new Text();
}

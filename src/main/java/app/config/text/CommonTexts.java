package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Texts shared by many dialogs (titles, buttons).
 */
public final class CommonTexts extends Actor {
   public Text okLabel = new Text();
}

/*
 * Actor holding a single Text field, text, which starts null.
 */
package app.config;

import engine.Actor;
import app.mathutil.Text;

public final class TextHolder extends Actor {
   public Text text;
}

package app.config;

import app.base.Actor;
import app.mathutil.Text;

/**
 * Holds a single text value.
 */
public final class TextHolder extends Actor {
   public Text text;
}

package app.config.text;

import engine.Actor;
import app.mathutil.Text;

/**
 * Short labels (attribute names, bonus names) shown beside values.
 */
public final class TextLabels extends Actor {
   public Text inviteTab = new Text();
}

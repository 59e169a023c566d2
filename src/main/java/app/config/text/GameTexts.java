package app.config.text;

import engine.Actor;

/**
 * The game's named texts (labels, messages, common dialog texts), read by field name. No source of
 * their values is known yet: each holds an empty text until one is set.
 */
public final class GameTexts extends Actor {
   public TextLabels labels = new TextLabels();
   public TextStrings strings = new TextStrings();
   public CommonTexts common = new CommonTexts();
}

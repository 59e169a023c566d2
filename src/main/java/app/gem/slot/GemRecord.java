/*
 * Holds one parsed record: key text, count, value, expBonus and an optional gem.
 */
package app.gem.slot;

import engine.Actor;
import app.mathutil.Text;
import game.gem.Gem;

public final class GemRecord extends Actor {
   public Text key;
   public int count;
   public int value;
   public int expBonus;
   public Gem gem;
}

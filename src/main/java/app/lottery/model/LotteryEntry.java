/*
 * One lottery prize: its prize type, count and influence text.
 */
package app.lottery.model;

import engine.Actor;
import app.mathutil.Text;

public final class LotteryEntry extends Actor {
   public int prizeType;
   public int count;
   public Text influence;
}

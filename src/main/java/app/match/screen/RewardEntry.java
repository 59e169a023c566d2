/*
 * Reward cell data: amount picks icon and name, count is shown, and isEmpty blanks the cell.
 */
package app.match.screen;

import engine.Actor;

public final class RewardEntry extends Actor {
   public boolean isEmpty;
   public int amount;
   public int count;
}

/*
 * Carries the tile and player slot that BattleState saves and restores.
 */
package game.battle2;

import engine.Actor;
import app.mathutil.Text;

public final class BattleSnapshot extends Actor {

   public int slot;

   public Text tile;
}

package app.trade;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

/**
 * Looks up trade strings by index in the shared text table.
 */
public final class TradeStrings extends Actor {
   private TradeStrings() {
   }

   public static Text getText(int index) {
      return GameState.getInstance().nameTable.nameOf(index);
   }
}

/*
 * getText returns the text for a numeric id from the shared GameState nameTable.
 */
package m.ad.fruit;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

public final class FruitText extends Actor {

   public static Text getText(final int i_) {
      return GameState.getInstance().nameTable.nameOf(i_);
   }

   public FruitText() {
   }
}

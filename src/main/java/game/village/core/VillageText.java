package game.village.core;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

/**
 * The village's texts outside the dialogs.
 */
public final class VillageText extends Actor {
   // The reminder that the village's breeding is done.
   public static Text noticeText() {
      return GameState.getInstance().texts.strings.breedNotice;
   }
}

/*
 * Checks whether the pet data's id set holds at least requiredSize entries, and renders progress
 * by filling two placeholders of a configured label. countEntries reads the size and caps it at
 * the target for both uses.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ListSizeCondition extends ConditionParser {
   public int requiredSize;
   public GameState game;

   public ListSizeCondition() {
      this.game = (GameState)sharedContext;
      this.type = 188;
      this.game = GameState.getInstance();
   }

   private int countEntries() {
      int actual = this.game.petData.idSet.map.size();
      // With 12 entries and requiredSize 10 the result is 10, so isMet holds and the label shows
      // 10 against 10.
      if (actual > this.requiredSize) {
         actual = this.requiredSize;
      }

      return actual;
   }

   @Override
   public final void apply(JsonObject json) {
   }

   @Override
   public final boolean isMet() {
      return this.countEntries() >= this.requiredSize;
   }

   @Override
   public final JsonObject getTarget() {
      return null;
   }

   @Override
   public final Text getRaw() {
      int current = this.countEntries();
      Text labelId = ConfigStringLookup.lookupConfig(518107);
      Text currentText = Text.valueOf(current);
      Text requiredText = Text.valueOf(this.requiredSize);
      // placeholder0 takes the current count and placeholder1 takes the target.
      return labelId.replace(this.game.placeholder0, currentText).replace(this.game.placeholder1, requiredText);
   }
}

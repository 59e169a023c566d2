/*
 * Counts active pets that match a template id and reach a minimum level, and reports whether that
 * count meets a target. countMatchingItems does the counting and caps the result at requiredCount.
 * isMet and getRaw both call it, so the progress shown never goes past the target.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.config.GameState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;

public final class ItemCountCondition extends ConditionParser {
   public int requiredItemId;
   public int requiredCount;
   // Least value a pet must have to count; set by the condition parser.
   public int minValue;
   public GameState game;

   /**
    * game is first cast from sharedContext and then replaced by the singleton, so later calls read
    * the singleton.
    */
   public ItemCountCondition() {
      this.game = (GameState)sharedContext;
      this.type = 180;
      this.game = GameState.getInstance();
   }

   private int countMatchingItems() {
      int total = this.game.petData.pets.getActiveCount();
      int count = 0;

      for(int i = 0; i < total; ++i) {
         Pet pet = (Pet)this.game.petData.pets.activePets.getView(i);
         // A negative requiredItemId matches every template, so only the level test applies.
         if ((this.requiredItemId < 0 || pet.template.id == this.requiredItemId) && pet.getLevel() >= this.minValue) {
            ++count;
         }
      }

      // The cap keeps progress at or below the target: 7 matching pets with requiredCount 5 give
      // 5, which getRaw shows as 5/5.
      if (count > this.requiredCount) {
         count = this.requiredCount;
      }

      return count;
   }

   @Override
   public final void apply(JsonObject json) {
   }

   @Override
   public final boolean isMet() {
      return this.countMatchingItems() >= this.requiredCount;
   }

   @Override
   public final JsonObject getTarget() {
      return null;
   }

   @Override
   public final Text getRaw() {
      int current = this.countMatchingItems();
      int itemNameId = this.requiredItemId;
      Text itemName = NameResolver.nameOf(22015);
      return this.game.nameTable.getName(itemNameId, this.game.mapView.locale).append(" ").append(itemName).append(" ").append(current).append("/").append(this.requiredCount);
   }
}

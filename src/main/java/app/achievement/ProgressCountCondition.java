/*
 * Decides whether enough active pets each have at least requiredHits gifts whose color value is at
 * least minValue. The condition holds once requiredTargets pets qualify, and a pet's own level
 * plays no part. apply is empty, getTarget returns null and getRaw returns empty text.
 */
package app.achievement;

import app.battle.hero.EquipItem;
import app.condition.ConditionParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;

public final class ProgressCountCondition extends ConditionParser {
   public int minValue;
   public int requiredHits;
   public int requiredTargets;
   public GameState game;

   public ProgressCountCondition() {
      this.game = (GameState)sharedContext;
      this.type = 186;
      this.game = GameState.getInstance();
   }

   @Override
   public final void apply(JsonObject json) {
   }

   @Override
   public final boolean isMet() {
      ObjectList pets = this.game.petData.pets.activePets.views;
      int petCount = pets.size();
      int satisfiedTargets = 0;

      for(int i = 0; i < petCount; ++i) {
         Pet pet = (Pet)pets.get(i);
         ObjectList attributes = pet.petGifts.values();
         int attrCount = attributes.size();
         int satisfiedAttrs = 0;

         for(int j = 0; j < attrCount; ++j) {
            EquipItem attr = (EquipItem)attributes.get(j);
            // The gift's color field, not its level, is compared with minValue.
            int attrLevel = attr.color;
            if (attrLevel >= this.minValue) {
               satisfiedAttrs++;
               // A pet counts once, as soon as its matching gifts reach requiredHits, and the
               // break skips its remaining gifts. Because the test follows the increment, a pet
               // still needs one gift at or above minValue even when requiredHits is 0.
               if (satisfiedAttrs >= this.requiredHits) {
                  satisfiedTargets++;
                  if (satisfiedTargets >= this.requiredTargets) {
                     return true;
                  }
                  break;
               }
            }
         }
      }

      // Reached when the pets run out before requiredTargets is met, including when there are no
      // pets.
      return false;
   }

   @Override
   public final JsonObject getTarget() {
      return null;
   }

   @Override
   public final Text getRaw() {
      return new Text();
   }
}

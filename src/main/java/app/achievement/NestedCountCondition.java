/*
 * Decides whether enough active pets have enough strong gifts, using one threshold for both. A pet
 * counts when its own level is at least minValue and at least requiredHits of its gifts have a
 * level of at least minValue. The condition holds once requiredGroups pets count. apply is empty,
 * getTarget returns null and getRaw returns empty text.
 */
package app.achievement;

import app.battle.hero.EquipItem;
import app.condition.ConditionParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;

public final class NestedCountCondition extends ConditionParser {
   public int minValue;
   public int requiredHits;
   public int requiredGroups;
   public GameState game;

   public NestedCountCondition() {
      this.game = (GameState)sharedContext;
      this.type = 183;
      this.game = GameState.getInstance();
   }

   @Override
   public final void apply(JsonObject json) {
   }

   @Override
   public final boolean isMet() {
      ObjectList pets = this.game.petData.pets.activePets.views;
      int petCount = pets.size();
      int satisfiedGroups = 0;

      for(int i = 0; i < petCount; ++i) {
         Pet pet = (Pet)pets.get(i);
         int level = pet.getLevel();
         // Pets below minValue are skipped, and their gifts are never checked.
         if (level >= this.minValue) {
            ObjectList attributes = pet.petGifts.values();
            int attrCount = attributes.size();
            int satisfiedAttrs = 0;

            for(int j = 0; j < attrCount; ++j) {
               EquipItem attr = (EquipItem)attributes.get(j);
               int attrLevel = attr.level;
               if (attrLevel >= this.minValue) {
                  satisfiedAttrs++;
                  // The test runs only after a matching gift, so even with requiredHits 0 a pet
                  // needs one such gift. The break keeps a pet from counting twice. With minValue
                  // 3 and requiredHits 2, gift levels 4, 2, 3 make the pet count at the third
                  // gift.
                  if (satisfiedAttrs >= this.requiredHits) {
                     satisfiedGroups++;
                     if (satisfiedGroups >= this.requiredGroups) {
                        return true;
                     }
                     break;
                  }
               }
            }
         }
      }

      // With no active pets the result is false, even when requiredGroups is 0.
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

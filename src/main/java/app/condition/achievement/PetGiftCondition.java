/*
 * Decides a pet-gift goal by scanning the roster's active pets on every isMet call. Nothing is
 * cached, so the answer follows the pets and gifts as they are at the time of the call.
 */
package app.condition.achievement;

import app.battle.hero.EquipItem;
import app.condition.ConditionParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;

/**
 * "petgift:itemId|count|minValue": met when at least requiredCount of the active pets hold the gift
 * requiredItemId at level minValue or more.
 */
public final class PetGiftCondition extends ConditionParser {
   public int requiredItemId;
   public int requiredCount;
   public int minValue;
   public GameState game;

   public PetGiftCondition() {
      this.type = 181;
      this.game = GameState.getInstance();
   }

   @Override
   public final boolean isMet() {
      ObjectList pets = this.game.petData.pets.activePets.views;
      int count = 0;
      for(int i = 0; i < pets.size(); ++i) {
         ObjectList gifts = ((Pet)pets.get(i)).petGifts.values();
         // A pet counts at most once: the break leaves its gifts after the first match, so a pet
         // with two qualifying gifts still adds 1.
         for(int j = 0; j < gifts.size(); ++j) {
            EquipItem gift = (EquipItem)gifts.get(j);
            if (gift.resId == this.requiredItemId && gift.level >= this.minValue) {
               ++count;
               break;
            }
         }
      }
      // With requiredCount 0 the goal is met even with no active pets. Example: 3 active pets, 2
      // of them holding the gift at level minValue or higher, requiredCount 2 gives true.
      return count >= this.requiredCount;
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

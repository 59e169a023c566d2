/*
 * Applies server replies for village breeding to the shared GameState, choosing the work by the
 * numeric action id the request was sent with. Id 7703 answers the claim request from
 * VillageController. Id 7704 answers the abandon request from BreedMenuListener. Both record the
 * parent/child pair through VillageState.addBreedItem, which BreedScreen reads back through
 * hasBreedItem.
 */
package actions;

import pets.PetSlot;
import app.model2.Pet;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;

public final class PetActionHandler {
   public static Response handleAction(int actionId, JsonObject response) {
      GameState gameState;
      switch(actionId) {
      case 7701:
         gameState = GameState.getInstance();
         int slotCount = gameState.village.slots.size();

         for(int index = 0; index < slotCount; ++index) {
            PetSlot slot = (PetSlot)gameState.village.slots.get(index);
            // Only the first slot that is active and not busy gets the pId and star level, because
            // the loop breaks there. With no such slot, nothing changes.
            if(slot.isActive() && !slot.isBusy()) {
               slot.setBusy(true);
               Text fieldKey = new Text("pId");
               slot.setPId(response.getInt(fieldKey));
               fieldKey = new Text("starLevel");
               if(response.has(fieldKey)) {
                  slot.setStarLevel(response.getInt(fieldKey));
               } else {
                  slot.setStarLevel(1);
               }
               break;
            }
         }
         break;
      case 7703:
         gameState = GameState.getInstance();
         Text key = new Text("newPets");
         JsonObject newPets = response.getObject(key);
         Pet pet = new Pet();
         pet.readFields(newPets);
         gameState.petData.pets.addPet(pet, true, false);
         key = new Text("pIdParent");
         int parentId = response.getInt(key);
         gameState.village.addBreedItem(parentId, pet.template.id);
         break;
      case 7704:
         gameState = GameState.getInstance();
         key = new Text("pIdParent");
         int abandonedParentId = response.getInt(key);
         key = new Text("pId");
         int petId = response.getInt(key);
         gameState.village.addBreedItem(abandonedParentId, petId);
      }

      // Every id returns null, including ids with no case.
      return null;
   }
}

/*
 * Applies the reply to request 9000, the one VillageScene sends to receive a VIP reward: a newPets
 * object, if present, becomes a Pet added to the pet list, and each object in a gems array becomes
 * a Gem added to the gem store. The response is always null.
 */
package app.pet;

import game.gem.Gem;
import app.model2.Pet;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;

public final class PetPacketHandler {
   public static Response handlePacket(int requestId, JsonObject data) {
      int index = 0;
      switch(requestId) {
      case 9000:
         GameState state = GameState.getInstance();
         Text key = new Text("newPets");
         if(data.has(key)) {
            JsonObject petJson = data.getObject(key);
            Pet pet = new Pet();
            pet.readFields(petJson);
            state.petData.pets.addPet(pet, true, false);
         }

         // The same key object is reused for the second lookup.
         key.value = "gems";
         if(data.has(key)) {
            JsonArray gems = data.getArray(key);

            for(int size = gems.items.size(); index < size; ++index) {
               JsonObject gemJson = gems.getObject(index);
               Gem gem = new Gem();
               gem.readSave(gemJson);
               state.gems.addGem(gem);
            }
         }
      default:
         return null;
      }
   }
}

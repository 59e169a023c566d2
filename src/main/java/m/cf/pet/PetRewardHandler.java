/*
 * Applies the reply to request 8700, which VipScene sends when a VIP reward is claimed, to the
 * shared GameState. A "newPets" object becomes a Pet added to the pet list, and each object in a
 * "gems" array becomes a Gem added to the gem store. Either key may be missing. Any other request
 * id changes nothing, and every path returns null, so callers never get a Response from here.
 */
package m.cf.pet;

import app.config.GameState;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;

import game.gem.Gem;
import app.model2.Pet;

import app.session.Response;

public final class PetRewardHandler
{
    public static Response buildPetReward(final int requestId, JsonObject data) {
        Response result;
        switch (requestId) {
            case 8700: {
                final GameState instance = GameState.getInstance();
                final Text key = new Text("newPets");
                if (data.has(key)) {
                    // The nested "newPets" object is read separately, so the following "gems"
                    // lookup reads the top level of the reply.
                    final JsonObject petObject = data.getObject(key);
                    final Pet pet = new Pet();
                    pet.readFields(petObject);
                    instance.petData.pets.addPet(pet, true, false);
                }
                // The same key object is reused by overwriting its value, so the "newPets" lookup
                // has to be finished before this line.
                key.value = "gems";
                if (data.has(key)) {
                    final JsonArray gems = data.getArray(key);
                    for (int size = gems.items.size(), i = 0; i < size; ++i) {
                        final JsonObject entry = gems.getObject(i);
                        final Gem gem = new Gem();
                        gem.readSave(entry);
                        instance.gems.addGem(gem);
                    }
                }
                result = null;
                break;
            }
            default: {
                result = null;
                break;
            }
        }
        return result;
    }
}

/*
 * Applies pet command replies to the shared game state. Code 8100 builds a Pet from the newPets
 * object and adds it to the pet collection, which is the code completeExchange sends its exchange
 * request with. Code 8101 removes each listed id from the active pets. Any other code changes
 * nothing, and the method always returns null.
 */
package app.pet.command;

import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;
import app.session.Response;

public final class PetCommandHandler {
    public static Response handlePetCommand(int code, JsonObject data) {
        switch (code) {
            case 8100: {
                GameState gameState = GameState.getInstance();
                JsonObject fields = data.getObject(new Text("newPets"));
                Pet pet = new Pet();
                pet.readFields(fields);
                gameState.petData.pets.addPet(pet, true, false);
                break;
            }
            case 8101: {
                GameState gameState = GameState.getInstance();
                Text delPets = new Text("delPets");
                // The delPets array is optional; when it is absent, no pet is removed and no error
                // is raised.
                if (data.has(delPets)) {
                    JsonArray ids = data.getArray(delPets);
                    int size = ids.items.size();
                    for (int i = 0; i < size; i++) {
                        int petId = ids.getInt(i);
                        gameState.petData.pets.removeActivePet(petId);
                    }
                }
                break;
            }
        }
        return null;
    }
}

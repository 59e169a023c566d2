/*
 * Applies a server response for one hunt action id to the shared GameState and always returns
 * null. Id 4500 only refreshes the hunt state from "myHunt", and 4502 reloads "user" first. Id
 * 4501 also reads "huntPet" and stores the result in huntState.petList as four ints: pet flag, pet
 * id, level and stars. Other ids change nothing.
 */
package app.hunt.action;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.Text;
import app.model2.Pet;
import app.session.Response;

public final class HuntActionHandler {

    public static Response handleAction(int actionId, JsonObject raw) {
        switch (actionId) {
            case 4500: {
                GameState state = GameState.getInstance();
                JsonObject sub = raw.getObject(new Text("myHunt"));
                state.huntState.readState(sub);
                break;
            }
            case 4501: {
                GameState state = GameState.getInstance();
                JsonObject sub = raw.getObject(new Text("user"));
                state.player.loadFrom(sub, true);
                sub = raw.getObject(new Text("myHunt"));
                state.huntState.readState(sub);
                sub = raw.getObject(new Text("huntPet"));
                // A missing "huntPet" object would fail here, before any default is used.
                int isPet = sub.getInt(new Text("ispet"));
                int petId = 0;
                int level = 1;
                int stars = 1;
                if (isPet == 1) {
                    Text newPetsKey = new Text("newPets");
                    // With ispet 1 but no "newPets", the list records pet id 0, level 1 and stars
                    // 1.
                    if (raw.has(newPetsKey)) {
                        JsonObject np = raw.getObject(newPetsKey);
                        Pet pet = new Pet();
                        pet.readFields(np);
                        // The new pet joins the roster, and its id, level and star level are read
                        // back from it.
                        state.petData.pets.addPet(pet, true, true);
                        petId = pet.template.id;
                        level = pet.getLevel();
                        stars = pet.getStarLevel();
                    }
                } else {
                    // For a plain id, the id text is stored as both key and value, with level 1
                    // and stars 3.
                    petId = sub.getInt(new Text("id"));
                    state.petData.idSet.put(Text.valueOf(petId), Text.valueOf(petId));
                    level = 1;
                    stars = 3;
                }
                // A fresh list per response: ispet 0 with id 77 gives [0, 77, 1, 3].
                state.huntState.petList = new IntList();
                state.huntState.petList.add(isPet);
                state.huntState.petList.add(petId);
                state.huntState.petList.add(level);
                state.huntState.petList.add(stars);
                break;
            }
            case 4502: {
                GameState state = GameState.getInstance();
                JsonObject sub = raw.getObject(new Text("user"));
                state.player.loadFrom(sub, true);
                sub = raw.getObject(new Text("myHunt"));
                state.huntState.readState(sub);
                break;
            }
        }
        return null;
    }
}

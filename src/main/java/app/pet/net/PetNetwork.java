/*
 * Builds the pet requests sent on the user/couple path, and routes their replies by action code.
 * requestPetInfo, requestMyPets and requestFeedPet send actions 10100, 10101 and 10102. The feed
 * and pet-info requests carry the pet id as pId; requestMyPets sends an empty object and passes
 * its flag through to session.send. dispatchPetAction reloads the couple pets for every known
 * code. For 10102 it also loads wedding save data. For 10103 and 10104 it returns an OwnerHolder
 * wrapping the code and data. All other cases, including unknown codes, return null, and unknown
 * codes load nothing.
 */
package app.pet.net;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class PetNetwork {
    /**
     * Returns null for 10100, 10101, 10102 and unknown codes; only 10103 and 10104 produce a
     * holder.
     */
    public static Response dispatchPetAction(int action, JsonObject data) {
        GameState game = GameState.getInstance();
        OwnerHolder result = null;
        switch (action) {
            case 10100: {
                game.petManager.loadCouplePets(data);
                break;
            }
            case 10101: {
                game.petManager.loadCouplePets(data);
                break;
            }
            case 10102: {
                game.petManager.loadCouplePets(data);
                // A feed reply also carries wedding save data, so both managers are refreshed from
                // the same object.
                game.weddingManager.loadSaveData(data);
                break;
            }
            case 10103: {
                game.petManager.loadCouplePets(data);
                result = new OwnerHolder();
                result.code = action;
                result.owner = data;
                break;
            }
            case 10104: {
                game.petManager.loadCouplePets(data);
                result = new OwnerHolder();
                result.code = action;
                result.owner = data;
                break;
            }
        }
        return result;
    }

    public static void requestPetInfo(BaseHandler sender, int petId) {
        GameState game = GameState.getInstance();
        Text user = new Text("user");
        Text couple = new Text("couple");
        Text getPet = new Text("getPet");
        JsonObject data = new JsonObject();
        data.put(new Text("pId"), petId);
        AppState app = AppState.getInstance();
        game.session.send(app.baseUrl, user, couple, getPet, 10100, data, true, true, true, sender);
    }

    /**
     * PetBattleScene calls this with no handler when its scene is inactive; the flag is forwarded
     * as the ninth argument of session.send.
     */
    public static void requestMyPets(BaseHandler sender, boolean flag) {
        GameState game = GameState.getInstance();
        Text user = new Text("user");
        Text couple = new Text("couple");
        Text getMyPets = new Text("getMyPets");
        JsonObject data = new JsonObject();
        AppState app = AppState.getInstance();
        game.session.send(app.baseUrl, user, couple, getMyPets, 10101, data, true, true, flag, sender);
    }

    public static void requestFeedPet(BaseHandler sender, int petId) {
        GameState game = GameState.getInstance();
        Text user = new Text("user");
        Text couple = new Text("couple");
        Text feedPet = new Text("feedPet");
        JsonObject data = new JsonObject();
        data.put(new Text("pId"), petId);
        AppState app = AppState.getInstance();
        game.session.send(app.baseUrl, user, couple, feedPet, 10102, data, true, true, true, sender);
    }
}

/*
 * Sends pet training requests for train, save and abandon to the "villagecp"/"pettrain2" endpoint
 * and applies the server replies to the shared GameState singleton. Each sender builds a
 * JsonObject and calls session.send with its command code: 6010 for train, 6012 for save, 6013 for
 * abandon. handleResponse switches on the same codes plus 6011, which delivers the list of pets
 * already in training. The senders and replies share trainData.pet, whose slotIndex is 1 while a
 * training result is pending and goes back to 0 after a save or an abandon.
 */
package app.pet.train.actions;

import app.config.AppState;
import app.config.GameState;

import app.session.BaseHandler;
import app.session.Response;

import app.model2.Pet;

import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;

/**
 * Static helpers only; all state lives in the GameState and AppState singletons.
 */
public final class PetTrainActions {
    // Stored gains are the trained values from the server minus the pet's current values.
    public static Response handleResponse(int cmd, JsonObject data) {
        // Every branch returns null, so callers get no Response object; the effect is the state
        // change. Codes with no case, such as 6013, fall to default and change nothing.
        switch (cmd) {
            // Train result: the pet is updated from "user" first, so the current values subtracted
            // below are the new ones. Example: WuLi2 of 120 against a WuLi of 100 stores valueA
            // as 20.
            case 6010:
                GameState appState = GameState.getInstance();
                JsonObject petJson = data.getObject(new Text("user"));
                appState.player.loadFrom(petJson, true);
                appState.trainData.pet.slotIndex = 1;
                int wuLi = data.getInt(new Text("WuLi2"));
                appState.trainData.pet.starLevelCache = wuLi - appState.trainData.pet.getWuLi();
                int jueJi = data.getInt(new Text("JueJi2"));
                appState.trainData.pet.jueJiCache = jueJi - appState.trainData.pet.getJueJi();
                int faShu = data.getInt(new Text("FaShu2"));
                appState.trainData.pet.faShuCache = faShu - appState.trainData.pet.getFaShu();
                return null;
            // Training list: loaded is set to true even when the reply has no "mypetsTrain" array,
            // so an empty reply still counts as loaded.
            case 6011:
                GameState trainState = GameState.getInstance();
                trainState.trainData.loaded = true;
                Text key = new Text("mypetsTrain");
                if (data.has(key)) {
                    JsonArray arr = data.getArray(key);
                    int count = arr.items.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject obj = arr.getObject(i);
                        Text keyPetId = new Text("mypId");
                        int id = obj.getInt(keyPetId);
                        // Entries whose mypId matches no active pet are skipped, so stale ids
                        // cannot fail the loop. A matched pet gets the three gains and slotIndex
                        // 1.
                        Pet trainPet = trainState.petData.pets.findActivePet(id);
                        if (trainPet != null) {
                            Text keyWuLi = new Text("WuLi2");
                            int wuLi2 = obj.getInt(keyWuLi);
                            trainPet.starLevelCache = wuLi2 - trainPet.getWuLi();
                            Text keyJueJi = new Text("JueJi2");
                            int jueJi2 = obj.getInt(keyJueJi);
                            trainPet.jueJiCache = jueJi2 - trainPet.getJueJi();
                            Text keyFaShu = new Text("FaShu2");
                            int faShu2 = obj.getInt(keyFaShu);
                            trainPet.faShuCache = faShu2 - trainPet.getFaShu();
                            trainPet.slotIndex = 1;
                        }
                    }
                    return null;
                }
                return null;
            // Save result: the server's final WuLi, JueJi and FaShu are written straight into the
            // pet, and slotIndex returns to 0. The gain caches set by 6010 or 6011 are not cleared
            // here.
            case 6012:
                GameState saveState = GameState.getInstance();
                Text keyWuLiSave = new Text("WuLi");
                int wuLiSave = data.getInt(keyWuLiSave);
                saveState.trainData.pet.setWuLi(wuLiSave);
                Text keyJueJiSave = new Text("JueJi");
                int jueJiSave = data.getInt(keyJueJiSave);
                saveState.trainData.pet.setJueJi(jueJiSave);
                Text keyFaShuSave = new Text("FaShu");
                int faShuSave = data.getInt(keyFaShuSave);
                saveState.trainData.pet.setFaShu(faShuSave);
                saveState.trainData.pet.slotIndex = 0;
                return null;
            default:
                return null;
        }
    }

    /**
     * Trains trainData.pet, so that pet must be set before calling. The reply comes back as 6010.
     * With autoTrain false, the field is 0 and the ninth send argument is true; with autoTrain
     * true, they are 1 and false.
     */
    public static void sendAutoTrain(BaseHandler handler, int type, boolean autoTrain) {
        boolean stopNet = false;
        GameState gameState = GameState.getInstance();
        Text scope = new Text("villagecp");
        Text part = new Text("pettrain2");
        Text action = new Text("train");
        JsonObject data = new JsonObject();
        // One Text key is rewritten before each put instead of allocating a key per field.
        Text key = new Text();
        key.value = "mypId";
        data.put(key, gameState.trainData.pet.petId);
        key.value = "type";
        data.put(key, type);
        int value;
        if (autoTrain) {
            value = 1;
        } else {
            value = 0;
            stopNet = true;
        }
        key.value = "autoTrain";
        data.put(key, value);
        AppState player = AppState.getInstance();
        gameState.session.send(player.baseUrl, scope, part, action, 6010, data, true, true, stopNet, handler);
    }

    /**
     * Unlike sendAutoTrain, the pet id is passed in. Each stat flag becomes 1 or 0 in its own
     * autoTrain_ field; for example, autoWuLi true with the others false sends 1, 0, 0.
     */
    public static void sendSaveTrain(BaseHandler handler, int petId, boolean autoTrain, boolean autoWuLi, boolean autoJueJi, boolean autoFaShu) {
        GameState gameState = GameState.getInstance();
        Text scope = new Text("villagecp");
        Text part = new Text("pettrain2");
        Text action = new Text("save");
        JsonObject data = new JsonObject();
        Text key = new Text();
        key.value = "mypId";
        data.put(key, petId);
        int value = 0;
        // The ninth send argument is true only when autoTrain is false, the same pairing as in the
        // other two senders.
        boolean sync = true;
        if (autoTrain) {
            value = 1;
            sync = false;
        }
        key.value = "autoTrain";
        data.put(key, value);
        int param = autoWuLi ? 1 : 0;
        key.value = "autoTrain_wuli";
        data.put(key, param);
        param = autoJueJi ? 1 : 0;
        key.value = "autoTrain_jueji";
        data.put(key, param);
        param = autoFaShu ? 1 : 0;
        key.value = "autoTrain_fashu";
        data.put(key, param);
        AppState player = AppState.getInstance();
        gameState.session.send(player.baseUrl, scope, part, action, 6012, data, true, true, sync, handler);
    }

    /**
     * Sends 6013 for the given pet id, with autoTrain and the ninth send argument paired as in
     * sendSaveTrain.
     */
    public static void sendAbandonTrain(BaseHandler handler, int petId, boolean autoTrain) {
        GameState gameState = GameState.getInstance();
        Text scope = new Text("villagecp");
        Text part = new Text("pettrain2");
        Text action = new Text("abandon");
        JsonObject data = new JsonObject();
        Text key = new Text();
        key.value = "mypId";
        data.put(key, petId);
        boolean sync = true;
        int value = 0;
        if (autoTrain) {
            value = 1;
            sync = false;
        }
        key.value = "autoTrain";
        data.put(key, value);
        // slotIndex of trainData.pet is cleared before the request goes out, not on reply, and
        // even if petId names a different pet.
        gameState.trainData.pet.slotIndex = 0;
        AppState player = AppState.getInstance();
        gameState.session.send(player.baseUrl, scope, part, action, 6013, data, true, true, sync, handler);
    }
}

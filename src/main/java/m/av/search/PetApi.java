/*
 * Sends catch-related requests to the server and applies JSON replies to the global GameState.
 * requestVillageInfo and requestCatch send to module "villagecp", action "catch2", under codes
 * 1500 and 1503, passing the caller's handler along. handleResponse takes a request code and reply
 * JSON and switches on the code, updating catching.state, player, petData.pets and guide quests.
 * Most branches that read "mysearchedpets" run loadPetSettings first, before reading "user",
 * "newPets" or other data. Only codes 1503 and 1506 build a Response; all other codes, including
 * unhandled ones, return null.
 */
package m.av.search;

import app.config.AppState;
import app.config.GameState;

import m.av.pet.data.PetInfo;
import app.fishing.scene.catching.CatchEntry;
import app.fishing.scene.catching.GroupList;
import app.fishing.scene.catching.SpotGroup;
import app.model2.Pet;
import app.condition.ConditionParser;
import app.condition.GuideController;
import m.bx.quest.Quest;

import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mathutil.ObjectList;

import app.session.BaseHandler;
import app.session.Response;

public final class PetApi {
    // request codes
    // 1500 - requestVillageInfo
    // 1503 - requestCatch

    public static Response handleResponse(int requestCode, JsonObject jason) {
        // resp is assigned only in cases 1503 and 1506, so every other path returns null.
        Response resp = null;
        switch (requestCode) {
            case 1500:
                {
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject petSettings = jason.getObject(key);
                    game.catching.state.loadPetSettings(petSettings);

                    // intList is cleared before "allpets" is checked, so a reply without it leaves
                    // the list empty rather than holding old ids.
                    game.catching.state.intList.clear();
                    key.value = "allpets";
                    // The break leaves the switch, so the method returns null with settings
                    // already applied.
                    if (!jason.has(key)) break;
                    Text allPets = jason.getText(key);
                    // "allpets" is comma-separated text. For example, parts "12", "" and "7" add
                    // 12 and 7, because empty parts are skipped.
                    ObjectList split = allPets.split(',');
                    int count = split.size();
                    for (int i = 0; i < count; i++) {
                        Text item = (Text) split.get(i);
                        if (item.length() > 0) {
                            // A non-numeric part throws NumberFormatException, which leaves
                            // intList holding only the ids before it.
                            int itemAsInt = Integer.parseInt(item.value);
                            game.catching.state.intList.add(itemAsInt);
                        }
                    }
                }
                break;
            // Handled the same way as 1500.
            case 1501:
                {
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject petSettings = jason.getObject(key);
                    game.catching.state.loadPetSettings(petSettings);

                    game.catching.state.intList.clear();
                    key.value = "allpets";
                    if (!jason.has(key)) break;
                    Text allPets = jason.getText(key);
                    ObjectList split = allPets.split(',');
                    int count = split.size();
                    for (int i = 0; i < count; i++) {
                        Text item = (Text) split.get(i);
                        // Empty parts are skipped, as in 1500.
                        if (item.length() > 0) {
                            int itemAsInt = Integer.parseInt(item.value);
                            game.catching.state.intList.add(itemAsInt);
                        }
                    }
                }
                break;
            // Applies pet settings, then reloads the player from "user" with true as the second
            // argument. It returns null.
            case 1502:
                {
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject json = jason.getObject(key);
                    game.catching.state.loadPetSettings(json);

                    key.value = "user";
                    json = jason.getObject(key);
                    game.player.loadFrom(json, true);
                }
                break;
            case 1503:
                {
                    // The CatchResult is created first so the loop can set its flag. hasNewPets
                    // stays false when "newPets" is absent or empty.
                    resp = new CatchResult();
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject json = jason.getObject(key);
                    game.catching.state.loadPetSettings(json);

                    key.value = "user";
                    json = jason.getObject(key);
                    game.player.loadFrom(json, true);

                    key.value = "newPets";
                    if (jason.has(key)) {
                        JsonArray newPetsArr = jason.getArray(key);
                        int petCount = newPetsArr.items.size();
                        for (int i = 0; i < petCount; i++) {
                            json = newPetsArr.getObject(i);
                            Pet pet = new Pet();
                            pet.readFields(json);
                            // Unlike in case 1506, the third argument to addPet here is false.
                            game.petData.pets.addPet(pet, true, false);
                            ((CatchResult)resp).hasNewPets = true;
                        }
                    }
                }
                break;
            case 1504:
                {
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject json = jason.getObject(key);
                    game.catching.state.loadPetSettings(json);
                }
                break;
            // Reloads the player from "user" first, then walks guide.layers from last to first,
            // treating each layer as a Quest.
            case 1505:
                {
                    GameState game = GameState.getInstance();
                    Text key = new Text("user");
                    JsonObject json = jason.getObject(key);
                    game.player.loadFrom(json, true);

                    GuideController guide = game.guide;
                    // These two loops read each entry and group without storing the result.
                    for (int i = guide.entries.size() - 1; i >= 0; i--) {
                        guide.entries.get(i);
                    }
                    for (int i = guide.groups.size() - 1; i >= 0; i--) {
                        guide.groups.get(i);
                    }

                    // Save every quest that has a condition of type 200.
                    for (int i = guide.layers.size() - 1; i >= 0; i--) {
                        Quest quest = (Quest) guide.layers.get(i);
                        int conditionCount = quest.conditions.size();
                        boolean found2 = false;
                        // Stops at the first condition with type 0xC8, so each quest is saved at
                        // most once however many matching conditions it has.
                        for (int j = 0; j < conditionCount; j++) {
                            ConditionParser parser = (ConditionParser) quest.conditions.get(j);
                            if (parser.type != 0xC8) continue;
                            found2 = true;
                            break;
                        }

                        if (!found2) continue;
                        boolean shouldDebug = false;
                        // save is called with false, held in shouldDebug.
                        quest.save(shouldDebug);
                    }
                }
                break;
            case 1506:
                {
                    // Applies settings, user and "newPets" as case 1503 does, but passes true as
                    // addPet's third argument and sets no flag. It also builds grouped catch
                    // entries from "petLists".
                    resp = new SearchData();
                    GameState game = GameState.getInstance();
                    Text key = new Text("mysearchedpets");
                    JsonObject json = jason.getObject(key);
                    game.catching.state.loadPetSettings(json);

                    key.value = "user";
                    json = jason.getObject(key);
                    game.player.loadFrom(json, true);

                    key.value = "newPets";
                    if (jason.has(key)) {
                        JsonArray newPetsArr = jason.getArray(key);
                        int petCount = newPetsArr.items.size();
                        for (int i = 0; i < petCount; i++) {
                            json = newPetsArr.getObject(i);
                            Pet pet = new Pet();
                            pet.readFields(json);
                            game.petData.pets.addPet(pet, true, true);
                        }
                    }

                    Text petListKey = new Text("petLists");
                    // Expects "petLists" to be present as an array of arrays of pet objects.
                    JsonArray petListsArr = jason.getArray(petListKey);
                    GroupList gList = ((SearchData)resp).petLists;
                    // The fresh SearchData's group list is reset, so count totals only this reply.
                    gList.count = 0;
                    gList.items.clear();
                    int listCount = petListsArr.items.size();
                    for (int i = 0; i < listCount; i++) {
                        JsonArray listArr = petListsArr.getArray(i);
                        SpotGroup group = new SpotGroup();
                        // group.count stores the group's position in "petLists", not its size.
                        group.count = i;
                        group.items.clear();
                        int entryCount = listArr.items.size();
                        for (int j = 0; j < entryCount; j++) {
                            json = listArr.getObject(j);
                            CatchEntry catchEntry = new CatchEntry();
                            catchEntry.info = new PetInfo();
                            // loadPet also gives each entry a random angle, so angles differ
                            // between calls for the same reply.
                            catchEntry.info.loadPet(json);
                            
                            Text catchKey = new Text("exp");
                            // The entry's level comes from the pet object's "exp" value.
                            catchEntry.level = json.getInt(catchKey);
                            catchKey.value = "useBall";

                            // Any nonzero "useBall" marks the entry new. Any nonzero "catched"
                            // marks it caught.
                            if (json.getInt(catchKey) == 0) {
                                catchEntry.isNew = false;
                            } else {
                                catchEntry.isNew = true;
                            }

                            catchKey.value = "catched";
                            if (json.getInt(catchKey) == 0) {
                                catchEntry.caught = false;
                            } else {
                                catchEntry.caught = true;
                            }

                            group.items.add(catchEntry);
                        }

                        // Counts the group's new entries. For example, groups with 2 and 1 new
                        // entries make gList.count 3.
                        int newEntryCount = 0;
                        int totalEntries = group.items.size();
                        for (int j = 0; j < totalEntries; j++) {
                            CatchEntry itemEntry = (CatchEntry) group.items.get(j);
                            if (itemEntry.isNew) {
                                newEntryCount += 1;
                            }
                        }

                        gList.count = gList.count + newEntryCount;
                        gList.items.add(group);
                    }
                }
                break;
        }

        return resp;
    }

    /**
     * Sends "getInfo" with an empty JSON body under code 1500. Its fourth-from-last flag is false,
     * where requestCatch passes true.
     */
    public static void requestVillageInfo(BaseHandler handler) {
        GameState game = GameState.getInstance();
        Text module = new Text("villagecp");
        Text action = new Text("catch2");
        Text command = new Text("getInfo");
        JsonObject json = new JsonObject();
        AppState state = AppState.getInstance();
        game.session.send(state.baseUrl, module, action, command, 1500, json, false, true, true, handler);
    }

    /**
     * Builds a body with "Id" set to petId and "isBall" set from useBall. For example, useBall
     * true and petId 42 send Id 42 and isBall 1, under code 1503.
     */
    public static void requestCatch(BaseHandler handler, boolean useBall, int petId) {
        GameState game = GameState.getInstance();
        Text module = new Text("villagecp");
        Text action = new Text("catch2");
        Text command = new Text("catch");
        JsonObject json = new JsonObject();
        Text key = new Text("Id");
        json.put(key, petId);
        key.value = "isBall";
        if (useBall) {
            // "isBall", 1
            json.put(key, 1);
        } else {
            // "isBall", 0
            json.put(key, 0);
        }

        AppState state = AppState.getInstance();
        game.session.send(state.baseUrl, module, action, command, 1503, json, true, true, true, handler);
    }
}

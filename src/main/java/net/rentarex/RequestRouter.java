/*
 * Applies a server response to the shared GameState according to its action code. The payload's
 * "code" field gates everything: only 0 runs the per-action switch, which loads dragon state,
 * venation lists, new pets, gems and gift counts. Action 11203 alone returns a holder wrapping the
 * payload. Every other path, including nonzero codes, ends in loadState and returns null.
 */
package net.rentarex;

import game.gem.Gem;
import app.model2.Pet;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.Response;
import app.holder.OwnerHolder;

public final class RequestRouter {

    /**
     * The caller passes the action code and the decoded JSON; the result is null unless actionCode
     * is 11203 with code 0.
     */
    public static Response handleRequest(int actionCode, JsonObject payload) {
        GameState state = GameState.getInstance();
        // One Text key object is reused throughout, and its value is rewritten before each field
        // lookup.
        Text codeKey = new Text("code");
        // Any value other than 0 skips the switch and goes straight to the common loadState.
        int code = payload.getInt(codeKey);

        if (code == 0) {
            switch (actionCode) {
                case 11200: {
                    state.dragonData.loadState(payload);
                    break;
                }
                case 11201: {
                    state.dragonData.loadState(payload);
                    // New pets are read from their JSON and added with both addPet flags set.
                    codeKey.value = "newPets";
                    if (payload.has(codeKey)) {
                        JsonArray array = payload.getArray(codeKey);
                        if (array != null) {
                            // An array that is absent or null adds nothing.
                            int count = array.items.size();
                            for (int i = 0; i < count; i++) {
                                JsonObject obj = array.getObject(i);
                                Pet pet = new Pet();
                                pet.readFields(obj);
                                state.petData.pets.addPet(pet, true, true);
                            }
                        }
                    }
                    codeKey.value = "gems";
                    if (payload.has(codeKey)) {
                        JsonArray array = payload.getArray(codeKey);
                        if (array != null) {
                            int count = array.items.size();
                            for (int i = 0; i < count; i++) {
                                JsonObject obj = array.getObject(i);
                                Gem gem = new Gem();
                                gem.readSave(obj);
                                state.gems.bag.insertGem(gem);
                            }
                        }
                    }
                    // giftStuff maps numeric item ids, as string keys, to counts: {"301": 5} calls
                    // changeCount(301, 5).
                    codeKey.value = "giftStuff";
                    if (payload.has(codeKey)) {
                        JsonObject stuff = payload.getObject(codeKey);
                        if (stuff != null) {
                            ObjectList keys = stuff.keys();
                            int keyCount = keys.size();
                            for (int i = 0; i < keyCount; i++) {
                                Text key = (Text)keys.get(i);
                                int amount = stuff.getInt(key);
                                // A non-numeric key throws NumberFormatException here, stopping
                                // the remaining entries.
                                int itemId = Integer.parseInt(key.value);
                                state.giftCounter.changeCount(itemId, amount);
                            }
                        }
                    }
                    break;
                }
                case 11202: {
                    state.dragonData.loadState(payload);
                    break;
                }
                case 11203: {
                    // The code is read again and is 0 here, since only code 0 reaches the switch.
                    codeKey.value = "code";
                    OwnerHolder holder = new OwnerHolder();
                    holder.code = payload.getInt(codeKey);
                    holder.owner = payload;
                    // Returns before the common loadState below, so this action leaves dragon
                    // state untouched.
                    return holder;
                }
                case 11204: {
                    state.dragonData.loadState(payload);
                    break;
                }
                case 11205: {
                    state.dragonData.loadState(payload);
                    break;
                }
                case 11206: {
                    // Loads the venation list, then applies each gift count under myGiftStuff the
                    // same way as giftStuff in 11201.
                    state.dragonData.loadVenationList(payload);
                    Text giftKey = new Text("myGiftStuff");
                    if (payload.has(giftKey)) {
                        JsonObject gifts = payload.getObject(giftKey);
                        ObjectList keys = gifts.keys();
                        int count = keys.size();
                        for (int i = 0; i < count; i++) {
                            Text key = (Text)keys.get(i);
                            int amount = gifts.getInt(key);
                            state.giftCounter.changeCount(Integer.parseInt(key.value), amount);
                        }
                    }
                    break;
                }
                case 11207: {
                    Text myGift = new Text("myGiftStuff");
                    if (payload.has(myGift)) {
                        JsonObject gifts = payload.getObject(myGift);
                        ObjectList keys = gifts.keys();
                        int count = keys.size();
                        for (int i = 0; i < count; i++) {
                            Text key = (Text)keys.get(i);
                            int amount = gifts.getInt(key);
                            state.giftCounter.changeCount(Integer.parseInt(key.value), amount);
                        }
                    }
                    // After the gift counts, each entry under myPets updates the active pet whose
                    // id matches its mypId.
                    myGift.value = "myPets";
                    if (payload.has(myGift)) {
                        JsonArray pets = payload.getArray(myGift);
                        if (pets != null) {
                            int count = pets.items.size();
                            for (int i = 0; i < count; i++) {
                                JsonObject obj = pets.getObject(i);
                                // The key switches to mypId for each entry; the pets array was
                                // fetched beforehand, so later iterations still read each entry's
                                // id.
                                myGift.value = "mypId";
                                int id = obj.getInt(myGift);
                                state.petData.pets.findActivePet(id).readFields(obj);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // every response except 11203 also goes through the common handler
        state.dragonData.loadState(payload);
        return null;
    }
}

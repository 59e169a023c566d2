/*
 * Bridges mission data between server payloads and the local game state. handleNewPets reads a
 * "newPets" object from a payload and registers the resulting Pet in the shared pet collection.
 * parseRewards walks a list of quest actions, applies each one to GameState and records each
 * granted amount in a JSON summary. sendMissionUpdate packs mission objects keyed by id into a
 * "myMission" payload and sends it through the session. All three methods work on the GameState
 * singleton, so they act on the same shared state.
 */
package app.mission;

import app.config.AppState;
import app.config.GameState;

import app.session.Response;

import app.model2.Pet;
import m.bx.requirement.CoinRequirement;
import m.bx.requirement.GoldRequirement;
import m.bx.requirement.ItemRequirement;
import m.bx.requirement.LevelRequirement;
import m.bx.requirement.PowerRequirement;
import m.bx.requirement.SendAlertTask;
import m.bx.requirement.SendNoticeTask;
import m.bx.requirement.SendSignalTask;

import app.condition.QuestAction;

import app.model3.PlayerInfo;

import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.json.JsonObject;

public final class MissionNetwork {

    /**
     * Ids 5002 and 5003 are handled the same way: if the payload has a "newPets" entry, a Pet is
     * filled by readFields and added to state.petData.pets with the flags true and false. Any
     * other id, or a payload without the key, changes nothing. The method returns null on every
     * path, so callers never get a Response from it.
     */
    public static Response handleNewPets(int id, JsonObject data) {
        switch (id) {
            case 5002: {
                GameState state = GameState.getInstance();
                Text key = new Text("newPets");
                if (data.has(key)) {
                    JsonObject petJson = data.getObject(key);
                    Pet pet = new Pet();
                    pet.readFields(petJson);
                    state.petData.pets.addPet(pet, true, false);
                }
                break;
            }
            case 5003: {
                GameState state = GameState.getInstance();
                Text key = new Text("newPets");
                if (data.has(key)) {
                    JsonObject petJson = data.getObject(key);
                    Pet pet = new Pet();
                    pet.readFields(petJson);
                    state.petData.pets.addPet(pet, true, false);
                }
                break;
            }
        }
        return null;
    }

    /**
     * Returns a JSON object mapping a reward key to its amount, and applies each reward to
     * GameState while building it. Calling this twice on the same list therefore grants the
     * rewards twice. Each element must be a QuestAction whose type matches the subclass cast in
     * its case, or the cast throws ClassCastException. A type with no case here, such as 8, is
     * skipped without touching state or the result.
     */
    public static JsonObject parseRewards(ObjectList rewards) {
        GameState state = GameState.getInstance();
        JsonObject result = new JsonObject();
        int count = rewards.size();

        for (int i = 0; i < count; i++) {
            QuestAction action = (QuestAction) rewards.get(i);

            switch (action.type) {
                case 1: {
                    ItemRequirement item = (ItemRequirement) action;
                    result.put(new Text("exp"), item.amount);
                    state.addExp(item.amount);
                    break;
                }
                case 2: {
                    GoldRequirement gold = (GoldRequirement) action;
                    result.put(new Text("Amt"), gold.amount);
                    state.addCoins(gold.amount);
                    break;
                }
                case 3: {
                    CoinRequirement coin = (CoinRequirement) action;
                    result.put(new Text("goods"), coin.amount);
                    state.addGoods(coin.amount);
                    break;
                }
                case 4: {
                    LevelRequirement level = (LevelRequirement) action;
                    // Type 4 reads the level field of its action, records it under "FBAmt" and
                    // passes that same number to addGold.
                    result.put(new Text("FBAmt"), level.level);
                    state.addGold(level.level);
                    break;
                }
                case 5: {
                    PowerRequirement power = (PowerRequirement) action;
                    result.put(new Text("mana"), power.amount);
                    state.addMana(power.amount);
                    break;
                }
                case 6: {
                    SendAlertTask alert = (SendAlertTask) action;
                    result.put(new Text("reputation"), alert.value);
                    state.addReputation(alert.value);
                    break;
                }
                case 7: {
                    SendNoticeTask notice = (SendNoticeTask) action;
                    result.put(new Text("monBall"), notice.value);
                    state.addTicket(notice.value);
                    break;
                }
                case 9: {
                    SendSignalTask signal = (SendSignalTask) action;
                    result.put(new Text("Orange"), signal.value);
                    // Type 9 has no GameState helper, so the value is added straight onto
                    // player.orangeValue. For example, a current value of 40 plus a reward of 15
                    // leaves 55.
                    PlayerInfo player = state.player;
                    int orangeValue = player.orangeValue;
                    player.orangeValue = signal.value + orangeValue;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * ids and list are parallel: element i of list is the mission object for ids.values[i]. The
     * loop length comes from ids.values.length, so list needs at least that many entries. Each id
     * is turned into text for its key, so ids {3, 7} produce myMission: {"3": list[0], "7":
     * list[1]}.
     */
    public static void sendMissionUpdate(IntList ids, ObjectList list) {
        GameState state = GameState.getInstance();
        JsonObject payload = new JsonObject();
        Text missionKey = new Text("myMission");
        JsonObject missions = new JsonObject();
        int length = ids.values.length;

        for (int i = 0; i < length; i++) {
            missions.put(Text.valueOf(ids.values[i]), (JsonObject) list.get(i));
        }

        payload.put(missionKey, missions);
        Text village = new Text("villagecp");
        Text mission = new Text("mission");
        Text updateMission = new Text("updateMission");
        AppState app = AppState.getInstance();
        // Sent to the app's base URL with the route parts villagecp, mission and updateMission.
        // The value 5000 and the trailing flags are passed through as they stand, and no callback
        // is given.
        state.session.send(app.baseUrl, village, mission, updateMission, 5000, payload, true, true, false, null);
    }
}

/*
 * Parses a server JSON payload into the invite state held on the game singleton, and passes any
 * granted pets and gems to the player's collections. readFrom reads four optional sections:
 * inviSeed (level, maximum and reward tiers), myInvi (success count, reward status and code),
 * newPets and gems. Each section and each field is applied only when its key is present, so a
 * partial payload leaves the other fields as they were. Reward tiers are rebuilt and then sorted
 * with RewardComparator, so InviteReward.getIndex and MainScene's invite rows follow that sorted
 * order.
 */
package m.bt.invite;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.gem.Gem;
import app.model2.Pet;
import app.stack.ViewSorter;

public final class InviteInfo extends Actor {
    /**
     * Starts false and readFrom never sets it; MainScene.open adds the invite tab label only while
     * it is true.
     */
    public boolean isLoaded;
    public int level;
    public ObjectList rewards;
    public Text inviteTitle;
    public Text inviteHint;
    public int maxNum;
    public int succNum;
    public boolean hasInvite;
    public Text rewardStatus;
    public Text inviCode;
    /**
     * MainScene.update resets this to false once the invite panel exists; nothing in this class
     * sets it.
     */
    public boolean inviLoaded;

    public InviteInfo() {
        this.rewards = null;
        this.rewards = new ObjectList();
        this.isLoaded = false;
    }

    /**
     * A null payload is ignored, and sections or keys that are absent keep their earlier values,
     * so the method merges updates rather than replacing the whole state.
     */
    public final void readFrom(JsonObject content) {
        if (content == null) {
            return;
        }
        // One Text key is reused by overwriting its value before each lookup, so every has() and
        // get pair must follow directly after the key is set.
        Text key = new Text();
        key.value = "inviSeed";
        if (content.has(key)) {
            JsonObject obj = content.getObject(key);
            if (obj != null) {
                key.value = "lv";
                if (obj.has(key)) {
                    this.level = obj.getInt(key);
                }
                key.value = "maxNum";
                if (obj.has(key)) {
                    this.maxNum = obj.getInt(key);
                }
                key.value = "reward";
                if (obj.has(key)) {
                    // The list is cleared as soon as a reward key exists, before the array is
                    // checked, so a null array leaves no tiers.
                    this.rewards.clear();
                    JsonArray jsonArray = obj.getArray(key);
                    if (jsonArray != null) {
                        int count = jsonArray.items.size();
                        for (int i = 0; i < count; ++i) {
                            JsonObject item = jsonArray.getObject(i);
                            // A tier is appended for every entry, including a null entry, which
                            // then keeps count 0 and an empty reward map.
                            InviteReward inviRwd = new InviteReward();
                            if (item != null) {
                                Text itemKey = new Text();
                                itemKey.value = "num";
                                if (item.has(itemKey)) {
                                    inviRwd.count = item.getInt(itemKey);
                                }
                                itemKey.value = "reward";
                                if (item.has(itemKey)) {
                                    JsonObject rewardObj = item.getObject(itemKey);
                                    if (rewardObj != null) {
                                        // Each raw key is stored under its baseName(), and
                                        // InviteReward.getDescription matches those stored keys
                                        // against kinds such as gold, pet or gem.
                                        ObjectList keys = rewardObj.keys();
                                        int keyCount = keys.size();
                                        for (int x = 0; x < keyCount; ++x) {
                                            Text rewardKey = (Text) keys.get(x);
                                            Text value = rewardObj.getText(rewardKey);
                                            Text baseKey = rewardKey.baseName();
                                            inviRwd.rewardMap.put(baseKey, value);
                                        }
                                    }
                                }
                            }
                            this.rewards.add(inviRwd);
                        }
                    }
                    // The sort runs even when the list is empty; with counts 1, 5, 3 the order
                    // becomes 5, 3, 1.
                    RewardComparator com = new RewardComparator();
                    ViewSorter.sort(this.rewards, com, true);
                }
            }
        }
        // The same reused key now reads the player's own progress; succNum is what
        // InviteReward.isReached compares against.
        key.value = "myInvi";
        if (content.has(key)) {
            JsonObject obj = content.getObject(key);
            if (obj != null) {
                key.value = "succNum";
                if (obj.has(key)) {
                    this.succNum = obj.getInt(key);
                }
                key.value = "rewardStatus";
                if (obj.has(key)) {
                    this.rewardStatus = obj.getText(key);
                }
                key.value = "InviCode";
                if (obj.has(key)) {
                    this.inviCode = obj.getText(key);
                }
            }
        }
        // Each entry builds a new Pet from its JSON and hands it to the shared pet collection; a
        // null entry is still passed to readFields.
        key.value = "newPets";
        if (content.has(key)) {
            JsonArray jsonArray = content.getArray(key);
            if (jsonArray != null) {
                int count = jsonArray.items.size();
                for (int i = 0; i < count; ++i) {
                    JsonObject obj = jsonArray.getObject(i);
                    Pet pet = new Pet();
                    pet.readFields(obj);
                    GameState.getInstance().petData.pets.addPet(pet, true, true);
                }
            }
        }
        // Gems follow the same pattern: each entry is read into a fresh Gem and added to the
        // shared gem store.
        key.value = "gems";
        if (content.has(key)) {
            JsonArray jsonArray = content.getArray(key);
            if (jsonArray != null) {
                int count = jsonArray.items.size();
                for (int i = 0; i < count; ++i) {
                    JsonObject obj = jsonArray.getObject(i);
                    Gem gem = new Gem();
                    gem.readSave(obj);
                    GameState.getInstance().gems.addGem(gem);
                }
            }
        }
    }
}

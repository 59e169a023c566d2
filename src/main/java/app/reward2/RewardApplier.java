/*
 * Applies a reward payload to the state held by the GameState singleton. An optional nested object
 * can set expDelta on the compose info and the gem bag count. Each listed gem id clears one
 * matching bag slot, and the first object of the gem array becomes a new Gem that is inserted into
 * the bag. Every path returns null.
 */
package app.reward2;

import app.config.GameState;
import app.mathutil.Text;
import app.session.Response;
import app.stage.StageList;
import game.gem.Gem;
import game.gem.GemBag;
import app.json.JsonArray;
import app.json.JsonObject;

public final class RewardApplier {
    public static Response applyReward(JsonObject data) {
        StageList items;
        Text key;
        GameState config;
        JsonObject parent;
        int value;
        Gem gem;
        GemBag inv;
        int count, i;

        items = GameState.getInstance().composeInfo;
        if (data != null) {
            config = GameState.getInstance();
            key = new Text();
            key.value = "";
            if (data.has(key)) {
                parent = data.getObject(key);
                key.value = "expDelta";
                if (parent.has(key)) {
                    items.expDelta = parent.getInt(key);
                }
                key.value = "exp";
                if (parent.has(key)) {
                    value = parent.getInt(key);
                    config.gems.bag.count = value;
                }
            }
            key.value = "delGems";
            if (data.has(key)) {
                JsonArray lst = data.getArray(key);
                count = lst.items.size();
                // For each id, only the first slot whose gem has that equippedGemId is set to
                // null, and the scan stops there. The slot itself stays, so bag size and the other
                // indices are unchanged. For example, ids [7, 7] clear the first two slots holding
                // id 7, and an id with no match changes nothing.
                for (i = 0; i < count; i++) {
                    int gid = lst.getInt(i);
                    inv = config.gems.bag;
                    int cap = inv.slots.size();
                    for (int j = 0; j < cap; j++) {
                        gem = (Gem) inv.slots.get(j);
                        if (gem != null && gem.equippedGemId == gid) {
                            inv.slots.set(j, null);
                            break;
                        }
                    }
                }
            }
            key.value = "myGems";
            if (data.has(key)) {
                // Only the first array object is read, and the gem's definition name is stored in
                // myGems before the gem goes into the bag.
                JsonObject item = data.getArray(key).getObject(0);
                gem = new Gem();
                gem.readSave(item);
                items.myGems = gem.getDefinition().getName();
                config.gems.bag.insertGem(gem);
            }
        }

        return null;
    }
}

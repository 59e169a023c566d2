/*
 * Holds one shop entry for a cell in the fight screen's scrolling list, filled from JSON plus a
 * slot number supplied by the caller.
 */
package app.arena.event;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ShopData extends Actor {
    public int gold;
    public int reputation;
    public Text shopDesc;
    public int slot;

    public void parse(JsonObject obj, int slotNo) {
        if (obj == null) return;
        // slot is set before any key is read, so it changes even when obj has none of the keys.
        this.slot = slotNo;
        Text key = new Text();
        key.value = "Gold";
        if (obj.has(key))
            this.gold = obj.getInt(key);
        key.value = "reputation";
        if (obj.has(key))
            this.reputation = obj.getInt(key);
        key.value = "shopDesc";
        if (obj.has(key))
            this.shopDesc = obj.getText(key);
    }
}

/*
 * Holds what a stage pays out, read from the same JSON as the stage. It reads several fixed
 * amounts and then parses the drop list into DropItem objects kept in drops.
 */
package game.dungeon.stage;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.pet.team.DataUtil;

public final class Reward extends Actor {
    public int money;
    public int reputation;
    public int exp;
    public int diamondRate;
    public int prestige;
    public ObjectList drops = null;

    public Reward() {
        this.drops = new ObjectList();
    }

    public final void load(JsonObject json) {
        Text key = new Text();
        key.value = "Money";
        this.money = json.getInt(key);
        key.value = "Reputation";
        this.reputation = json.getInt(key);
        key.value = "Exp";
        this.exp = json.getInt(key);
        key.value = "DiamonRate";
        this.diamondRate = json.getInt(key);
        key.value = "YueLi";
        this.prestige = json.getInt(key);
        key.value = "Drops";
        Text dropsStr = json.getText(key);
        // An empty drops string returns early, leaving drops as the empty list made by the
        // constructor.
        if (DataUtil.isEmptyText(dropsStr)) {
            return;
        }
        // Entries are separated by '|' and each has the fields "itemId,minCount,maxCount,chance".
        // For example, "101,1,3,50|" gives one item with id 101, counts 1 to 3 and chance 50.
        ObjectList entries = dropsStr.split('|');
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            Text entryStr = (Text) entries.get(i);
            // Empty pieces, such as the one after a trailing '|', are skipped rather than parsed.
            if (!DataUtil.isEmptyText(entryStr)) {
                ObjectList fields = entryStr.split(',');
                DropItem item = new DropItem();
                int itemId = Integer.parseInt(((Text) fields.get(0)).value);
                item.itemId = itemId;
                item.minCount = Integer.parseInt(((Text) fields.get(1)).value);
                item.maxCount = Integer.parseInt(((Text) fields.get(2)).value);
                item.chance = Integer.parseInt(((Text) fields.get(3)).value);
                this.drops.add(item);
            }
        }
    }
}

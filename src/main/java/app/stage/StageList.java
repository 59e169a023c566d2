/*
 * Rebuilds items from a JSON array. Each element becomes a StageEntry with two integer fields and
 * a spawn list, and the whole list is then sorted with StageOrder. When the object is null or the
 * array is absent, items keeps its old contents. expDelta and myGems are not set here;
 * RewardApplier writes them on the instance held by GameState.
 */
package app.stage;

import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;

public final class StageList extends Actor {
    public Text myGems;
    public int expDelta;
    public ObjectList items = null;


    public StageList() {
        items = new ObjectList();
    }


    public final void load(JsonObject json_obj) {
        int count, idx, num, j;
        ObjectList parts, tokens;
        JsonObject entryobj;
        JsonArray arr;
        Text key;
        StageEntry entry;
        GridPoint spot;
        Text colText, rowText;

        if (json_obj != null) {
            key = new Text();
            key.value = "";
            if (json_obj.has(key)) {
                this.items.clear();
                arr = json_obj.getArray(key);
                count = arr.items.size();
                for (idx = 0; idx < count; idx++) {
                    entryobj = arr.getObject(idx);
                    entry = new StageEntry();
                    // A null element still adds a default entry with zero values and no spawns, so
                    // items gets one entry per array element.
                    if (entryobj != null) {
                        key = new Text();
                        key.value = "";
                        if (entryobj.has(key)) {
                            entry.unlockLevel = entryobj.getInt(key);
                        }
                        key.value = "";
                        if (entryobj.has(key)) {
                            entry.buildTime = entryobj.getInt(key);
                        }
                        key.value = "";
                        if (entryobj.has(key)) {
                            entry.spawns.clear();
                            // points are stored as "column,row|column,row|..."
                            parts = entryobj.getText(key).split('|');
                            num = parts.size();
                            // The text "3,5|8,2" yields (column 3, row 5) and (column 8, row 2). A
                            // non-numeric coordinate makes Integer.parseInt throw
                            // NumberFormatException, and items then keeps only the entries added
                            // before it.
                            for (j = 0; j < num; j++) {
                                tokens = ((Text)parts.get(j)).split(',');
                                colText = (Text)tokens.get(0);
                                rowText = (Text)tokens.get(1);
                                spot = new GridPoint();
                                spot.column = Integer.parseInt(colText.value);
                                spot.row = Integer.parseInt(rowText.value);
                                entry.spawns.add(spot);
                            }
                        }
                    }
                    this.items.add(entry);
                }
                // Sorting runs once, after all entries are in, and orders them by StageOrder's
                // unlockLevel comparison.
                ViewSorter.sort(this.items, new StageOrder(), false);
            }
        }
    }
}

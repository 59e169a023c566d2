/*
 * Parses a server JSON result into three lists the panel keeps: gachaEntries, freeSlots and logs.
 * loadGacha handles the "gacha", "mygacha" and "logs" members in that order, each only when
 * present. The gacha member rebuilds exactly three GachaEntry objects from numbered keys, then
 * lets optional arrays overwrite their texts by position. mygacha updates three FreeTimeSlot
 * objects in place, creating them on first use, and logs replaces the log list with Text lines
 * built from a template and per-record values. The lists are created once and reused, so members
 * absent from a result leave earlier data untouched.
 */
package app.gacha;

import app.model2.HuntEntry;
import app.config.ColorPalette;
import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class GachaPanel extends Actor {

    /**
     * Creates the three lists once; loadGacha only clears or refills them, so a reference taken
     * from these fields stays valid across loads.
     */
    public GachaPanel() {
        super();
        gachaEntries = new ObjectList();
        freeSlots = new ObjectList();
        logs = new ObjectList();
    }

    /**
     * The null initializers run before the constructor body, which then assigns a new list, so
     * this field and the two below are non-null after construction.
     */
    public ObjectList gachaEntries = null;
    /**
     * Never cleared by loadGacha: it grows to three slots on the first mygacha record, and later
     * loads update those same objects.
     */
    public ObjectList freeSlots = null;
    /**
     * Holds finished display lines in reverse order of the logs array; it is replaced wholesale
     * only when a non-null logs array arrives.
     */
    public ObjectList logs = null;

    /**
     * Checks each key with has() before fetching, so a missing key leaves the matching field or
     * list as it was rather than resetting it.
     */
    public void loadGacha(JsonObject result) {
        // This one Text serves as the lookup key for all three top-level members; its value is
        // changed before each later has() call.
        Text key = new Text("gacha");
        JsonObject recordArr;
        if (result.has(key)) {
            recordArr = result.getObject(key);
            if (recordArr != null) {
                // Cleared only when the gacha object exists and is non-null; the three blocks
                // below then append entries in slot order 1, 2, 3.
                gachaEntries.clear();
                {
                    // Entry 1 reads keys with suffix 1 and takes its second amount from suffix
                    // 101; the next two blocks repeat this with 2/102 and 3/103. A missing key
                    // keeps the default 0 or the empty Text from the GachaEntry constructor.
                    GachaEntry entry = new GachaEntry();
                    {
                        Text key2 = new Text("FBMoney1");
                        if (recordArr.has(key2)) {
                            entry.fbMoney = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("FBMoney101");
                        if (recordArr.has(key2)) {
                            entry.fbMoneyBonus = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("firstDesc1");
                        if (recordArr.has(key2)) {
                            entry.firstDesc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("desc1");
                        if (recordArr.has(key2)) {
                            entry.desc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("name1");
                        if (recordArr.has(key2)) {
                            entry.name = recordArr.getText(key2);

                        }
                    }
                    // Added even when every key was missing, so after this block and the two like
                    // it the list holds exactly three entries.
                    gachaEntries.add(entry);
                }
                {
                    GachaEntry entry = new GachaEntry();
                    {
                        Text key2 = new Text("FBMoney2");
                        if (recordArr.has(key2)) {
                            entry.fbMoney = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("FBMoney102");
                        if (recordArr.has(key2)) {
                            entry.fbMoneyBonus = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("firstDesc2");
                        if (recordArr.has(key2)) {
                            entry.firstDesc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("desc2");
                        if (recordArr.has(key2)) {
                            entry.desc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("name2");
                        if (recordArr.has(key2)) {
                            entry.name = recordArr.getText(key2);

                        }
                    }
                    gachaEntries.add(entry);
                }
                {
                    GachaEntry entry = new GachaEntry();
                    {
                        Text key2 = new Text("FBMoney3");
                        if (recordArr.has(key2)) {
                            entry.fbMoney = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("FBMoney103");
                        if (recordArr.has(key2)) {
                            entry.fbMoneyBonus = recordArr.getInt(key2);
                        }
                    }
                    {
                        Text key2 = new Text("firstDesc3");
                        if (recordArr.has(key2)) {
                            entry.firstDesc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("desc3");
                        if (recordArr.has(key2)) {
                            entry.desc = recordArr.getText(key2);

                        }
                    }
                    {
                        Text key2 = new Text("name3");
                        if (recordArr.has(key2)) {
                            entry.name = recordArr.getText(key2);

                        }
                    }
                    gachaEntries.add(entry);
                }

                {
                    // These arrays are applied after the numbered keys, so element i of an array
                    // replaces the matching text of entry i.
                    Text key2 = new Text("firstDesc");
                    if (recordArr.has(key2)) {
                        {
                            JsonArray arr = recordArr.getArray(key2);
                            {
                                int i = 0;
                                // Example: a firstDesc array of two texts overwrites entries 0 and
                                // 1, while entry 2 keeps the value from firstDesc3 or its empty
                                // default.
                                for (int length = arr.items.size(); i < length; i++) {
                                    ((GachaEntry) gachaEntries.get(
                                            i)).firstDesc = arr.getText(
                                                    i);
                                }
                            }
                        }
                    }
                }
                {
                    Text key2 = new Text("desc");
                    if (recordArr.has(key2)) {
                        {
                            JsonArray arr = recordArr.getArray(key2);
                            {
                                int i = 0;
                                for (int length = arr.items.size(); i < length; i++) {
                                    ((GachaEntry) gachaEntries.get(
                                            i)).desc = arr.getText(
                                                    i);
                                }
                            }
                        }
                    }
                }
                {
                    Text key2 = new Text("name");
                    if (recordArr.has(key2)) {
                        {
                            JsonArray arr = recordArr.getArray(key2);

                            {
                                int i = 0;
                                for (int length = arr.items.size(); i < length; i++) {
                                    ((GachaEntry) gachaEntries.get(
                                            i)).name = arr.getText(
                                                    i);
                                }
                            }
                        }
                    }
                }
            }
        }
        {
            // Renames the shared key in place; the has() and getObject() calls below look up the
            // new name.
            key.value = "mygacha";
            if (result.has(key)) {
                recordArr = result.getObject(key);
                if (recordArr != null) {
                    // Counting starts at the current list size, so slots are created only while
                    // fewer than three exist: size 0 adds indexes 0, 1, 2, and size 3 adds
                    // nothing.
                    int slotIndex = freeSlots.size();
                    while (slotIndex < 3) {
                        FreeTimeSlot slot = new FreeTimeSlot();
                        slot.index = slotIndex;
                        freeSlots.add(slot);
                        slotIndex++;
                    }
                    int i = 0;

                    // Slot i reads keys with suffix i + 1, so slot 0 uses freeTime1, fbCount1 and
                    // freeTimes1.
                    while (i < 3) {
                        int i1 = i + 1;
                        FreeTimeSlot slot = (FreeTimeSlot) freeSlots.get(i);

                        {
                            Text key2 = new Text("freeTime").append(i1);

                            if (recordArr.has(key2)) {
                                slot.freeTime = recordArr.getInt(key2);
                            }
                        }
                        {
                            Text key2 = new Text("fbCount").append(i1);

                            if (recordArr.has(key2)) {
                                // fbCount only sets a flag: zero or a negative value marks the
                                // slot exhausted, a positive value clears the flag, and an absent
                                // key keeps the previous flag.
                                if (recordArr.getInt(key2) <= 0) {
                                    slot.exhausted = true;
                                } else {
                                    slot.exhausted = false;
                                }
                            }
                        }
                        {
                            Text key2 = new Text("freeTimes").append(i1);

                            if (recordArr.has(key2)) {
                                slot.freeTimes = recordArr.getInt(key2);
                            }
                        }
                        i = i1;
                    }
                }
            }
        }

        {
            key.value = "logs";
            if (result.has(key)) {
                JsonArray arr = result.getArray(key);
                // A null array returns before the log list is cleared, leaving the previous lines;
                // this is the last block, so no other parsing is skipped.
                if (arr == null) {
                    return;
                }

                GameState h = GameState.getInstance();
                logs.clear();
                {
                    // Walks the array from its last element to its first, so an array [a, b, c]
                    // yields logs in the order c, b, a.
                    int i = arr.items.size() - 1;
                    for (; i >= 0; i--) {
                        JsonObject jo1 = arr.getObject(i);
                        {
                            // The template holds three GameState placeholders, filled below with
                            // the user name, the star level and the pet name in that order.
                            Text t = TextLookup.getText(192406);
                            Text color;
                            {
                                Text key3 = new Text("uName");

                                // The user name goes between the fixed `c0000ff prefix and the `C
                                // suffix, the same wrapping form the pet name gets below.
                                color = new Text(
                                        "`c0000ff").append(
                                                jo1.getText(key3)).append(
                                                        "`C");
                            }
                            t = t.replace(h.placeholder1,
                                    color);
                            {
                                Text key3 = new Text("starLevel");

                                color = Text.valueOf(
                                        jo1.getInt(key3));
                            }
                            t = t.replace(h.placeholder2,
                                    color);
                            {
                                Text key3 = new Text("pId");

                                int petId = jo1.getInt(key3);
                                // The pet record is looked up by pId only for its rank; the shown
                                // name comes separately from the name table under the same id.
                                HuntEntry entry = h.petData.petSlots.getPetById(
                                        petId);

                                {
                                    Text key4 = new Text("`c");
                                    {
                                        // The rank's colour hex follows the `c prefix, so the pet
                                        // name's colour prefix depends on the pet's rank.
                                        Text key5 = ColorPalette.getColorHex(
                                                entry.rank);

                                        key4 = key4.append(
                                                key5);
                                    }
                                    Text key5 = h.nameTable.nameOf(
                                            petId);

                                    color = key4.append(
                                            key5).append(
                                                    "`C");
                                }
                                t = t.replace(h.placeholder3,
                                        color);
                            }
                            // One formatted line is added per array element.
                            logs.add(t);
                        }
                    }
                }
            }
        }
    }

}

/*
 * Keeps two stacks keyed by the decimal text of an id: price definitions read from a JSON list,
 * and count records per id. Count records are created lazily by addCount, which set and load also
 * go through, and getCount and consume read or decrement them. computeTotal combines the record
 * and the definition of id 603 into a capped price.
 */
package app.grid;

import engine.Actor;
import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;
import app.stack.ViewStack;

/**
 * Price table with the counts kept per price entry.
 */
public final class CellCounter extends Actor {
    /** Price entries by id. */
    public ViewStack entries = null;
    /** Count records by entry id. */
    public ViewStack counts = null;

    public CellCounter() {
        this.entries = new ViewStack();
        this.counts = new ViewStack();
    }

    /**
     * Each JSON item supplies Id, FBPrice, FBPriceSpan and FBPriceMax. A null array adds nothing,
     * and new entries are added to whatever the stack already holds.
     */
    public final void loadEntries(JsonArray arr) {
        if (arr != null) {
            Text key = new Text();
            int count = arr.items.size();
            for (int i = 0; i < count; i++) {
                JsonObject item = arr.getObject(i);
                PriceEntry entry = new PriceEntry();
                Text prop = new Text();
                {
                    prop.value = "Id";
                }
                entry.entryId = item.getInt(prop);
                {
                    prop.value = "FBPrice";
                }
                entry.price = item.getInt(prop);
                {
                    prop.value = "FBPriceSpan";
                }
                entry.priceSpan = item.getInt(prop);
                {
                    prop.value = "FBPriceMax";
                }
                entry.priceMax = item.getInt(prop);
                Text idKey = Text.valueOf(entry.entryId);
                this.entries.add(entry, idKey);
            }
        }
    }

    /** Price of entry 603: base price plus one span per level, capped at the maximum. */
    public final int computeTotal() {
        // Uses the record's level, not its count, and a missing record means level 0. For example,
        // price 100, span 20 and max 150 give 140 at level 2, and 150 at level 5, where 200 is
        // capped.
        Text key = Text.valueOf(0x25b);
        CellRecord record = (CellRecord) this.counts.getViewByKey(key);
        int stackCount = 0;

        if (record != null) {
            stackCount = record.level;
        }
        Text idKey = Text.valueOf(0x25b);
        PriceEntry entry = (PriceEntry) this.entries.getViewByKey(idKey);
        int baseValue = entry.price;
        int total = baseValue + stackCount * entry.priceSpan;
        return MathUtil.min(entry.priceMax, total);
    }

    /**
     * Returns 0 for an id that has no record.
     */
    public final int getCount(int modifierId) {
        Text key = Text.valueOf(modifierId);
        CellRecord record = (CellRecord) this.counts.getViewByKey(key);
        int result = 0;

        if (record != null) {
            result = record.count;
        }
        return result;
    }

    /**
     * On first use it creates the record and links its data to the price entry with the same id in
     * the global map manager's event sink, not in this object's entries. It then adds xpRisk to
     * the count.
     */
    public final void addCount(int modifierId, int xpRisk) {
        Text key = Text.valueOf(modifierId);
        CellRecord entry = (CellRecord) this.counts.getViewByKey(key);
        if (entry == null) {
            entry = new CellRecord();
            GameState _gs3 = GameState.getInstance();
            Text idKey = Text.valueOf(modifierId);
            entry.data = (PriceEntry) _gs3.mapManager.eventSink.entries.getViewByKey(idKey);
            this.counts.add(entry, key);
        }
        entry.count += xpRisk;
    }

    /**
     * Ids without a record are ignored; an existing count drops by one.
     */
    public final void consume(int modifierId) {
        Text key = Text.valueOf(modifierId);
        CellRecord entry = (CellRecord) this.counts.getViewByKey(key);
        if (entry != null) {
            entry.count--;
        }
    }

    /** Sets the count held of one id (the starting keys of a new run). */
    public final void set(int modifierId, int count) {
        // Adding zero only makes sure the record exists, so the cast lookup below finds it; its
        // count is then overwritten.
        this.addCount(modifierId, 0);
        ((CellRecord) this.counts.getViewByKey(Text.valueOf(modifierId))).count = count;
    }

    /** The counts held, from the saved progress: one {"Id", "Num"} record each; null clears them. */
    public final void load(JsonArray arr) {
        // Replaces the whole count stack before reading, so any record that is not in the array is
        // dropped.
        this.counts = new ViewStack();
        if (arr != null) {
            Text key = new Text();
            for (int i = 0; i < arr.items.size(); i++) {
                JsonObject item = arr.getObject(i);
                key.value = "Id";
                int id = item.getInt(key);
                key.value = "Num";
                this.set(id, item.getInt(key));
            }
        }
    }
}

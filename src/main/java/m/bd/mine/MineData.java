/*
 * Holds mining settings and counters. loadConfig reads prices, limits and the mine list from a
 * JSON config, or builds a built-in list when given null, then sorts the list by minimum level.
 * Counters and prices share the eight-slot stats list, read and written through getters and
 * setters. getMinePrice, getRemainingMineTimes and canMineMore combine those slots with the VIP
 * item's getCount6 limit. findItem depends on loadConfig having run first, because mineList starts
 * null.
 */
package m.bd.mine;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;
import app.stack.ViewSorter;

public final class MineData
extends Actor {
    public int quickMineFB;
    public int doubleRate;
    public int freeResetMapTimes;
    public int freeLevel;
    public int extraValue;
    public boolean dataLoaded;
    public Text mineConfig;
    public ObjectList mineList;
    public boolean autoMine;
    // Slots: 0 free mine times, 1 max mine num, 2 FB price, 3 FB price step,
    // 4 reset map FB price, 5 mine times used, 6 current mines, 7 bonus count
    public IntList2 stats;
    // today's map gives double rewards (sent back as isDouble)
    public boolean doubleReward;
    // the current map as serialized by the board, kept for the next dig/reset request
    public Text mapData;
    // set when mapData changed since it was saved
    public boolean dirty;
    // the map's number; a paid reset moves to the next one
    public int mapIndex;
    // when the current map was opened (clock seconds)
    public int openDate;

    public final int getMapIndex() {
        return this.mapIndex;
    }

    public final void setMapIndex(final int v) {
        this.mapIndex = v;
    }

    
    /**
     * setSize(8) provides the slots 0 to 7 used by the getters and setters.
     */
    public MineData() {
        this.mineList = null;
        this.autoMine = false;
        this.stats = new IntList2();
        this.stats.setSize(8);
    }
    
    public final int getFreeMineTimes() {
        return this.stats.get(0);
    }
    
    public final void setMineTimesUsed(final int v) {
        this.stats.set(5, v);
    }
    
    /**
     * Linear search that returns the first entry with the id, or null if none matches. Calling
     * this before loadConfig throws NullPointerException, because mineList is still null.
     */
    public final MineEntry findItem(final int mineId) {
        for (int count = this.mineList.size(), i = 0; i < count; ++i) {
            final MineEntry entry = (MineEntry)this.mineList.get(i);
            if (entry.mineId == mineId) {
                return entry;
            }
        }
        return null;
    }
    
    public final int getMineNumMax() {
        return this.stats.get(1);
    }
    
    /**
     * Mining is free while slot 6 (current mines) is below slot 0 (free times). After that the
     * price is slot 2 plus slot 3 for each mine past the free ones. Example: 3 free, 5 current,
     * price 10, step 5 gives 10 + 2 * 5 = 20, and at exactly 3 current it is 10.
     */
    public final int getMinePrice() {
        int price = 0;
        final int freeTimes = this.getFreeMineTimes();
        final int used = this.getCurrentMines();
        if (used >= freeTimes) {
            price = this.stats.get(2) + (used - freeTimes) * this.stats.get(3);
        }
        return price;
    }
    
    public final int getResetMapFBPrice() {
        return this.stats.get(4);
    }
    
    public final int getRemainingMineTimes() {
        // The limit is the VIP item's getCount6. The result is clamped to 0 when more times were
        // used than the limit allows.
        int remaining = GameState.getInstance().vip.getCurrentItem().getCount6() - this.getMineTimesUsed();
        if (remaining < 0) {
            remaining = 0;
        }
        return remaining;
    }
    
    public final void addCurrentMines(final int v) {
        this.setCurrentMines(this.getCurrentMines() + v);
    }
    
    public final void setBonusCount(final int v) {
        this.stats.set(7, v);
    }
    
    public final int getCurrentMines() {
        return this.stats.get(6);
    }
    
    public final void setCurrentMines(final int v) {
        this.stats.set(6, v);
    }
    
    /**
     * This is true exactly when getRemainingMineTimes would return more than 0.
     */
    public final boolean canMineMore() {
        final int limit = GameState.getInstance().vip.getCurrentItem().getCount6();
        return this.getMineTimesUsed() < limit;
    }
    
    public final int getMineTimesUsed() {
        return this.stats.get(5);
    }
    
    /**
     * Returns true on both paths. With a config, stats slots 0 to 4 and the other settings are
     * filled from its keys. With null, only mineList is replaced and every other field keeps its
     * value.
     */
    public final boolean loadConfig(final JsonObject cfg) {
        if (cfg != null) {
            final Text key = new Text();
            key.value = "quickMineFB";
            this.quickMineFB = cfg.getInt(key);
            key.value = "freeMineTimes";
            final int val = cfg.getInt(key);
            this.stats.set(0, val);
            key.value = "mineNumMax";
            final int val2 = cfg.getInt(key);
            this.stats.set(1, val2);
            key.value = "doubleRate";
            this.doubleRate = cfg.getInt(key);
            key.value = "freeResetMapTimes";
            this.freeResetMapTimes = cfg.getInt(key);
            key.value = "resetMapFBPrice";
            final int val3 = cfg.getInt(key);
            this.stats.set(4, val3);
            key.value = "freeLevel";
            this.freeLevel = cfg.getInt(key);
            key.value = "buyMineTimes";
            // FBPrice and FBPriceSpan are read from the nested buyMineTimes object, not from the
            // top level.
            final JsonObject buyMineCfg = cfg.getObject(key);
            key.value = "FBPrice";
            final int val4 = buyMineCfg.getInt(key);
            this.stats.set(2, val4);
            key.value = "FBPriceSpan";
            final int val5 = buyMineCfg.getInt(key);
            this.stats.set(3, val5);
            this.mineList = new ObjectList();
            key.value = "Item";
            final JsonArray items = cfg.getArray(key);
            for (int count = items.items.size(), i = 0; i < count; ++i) {
                final JsonObject itemObj = items.getObject(i);
                final MineEntry entry = new MineEntry();
                // A null item still adds an entry, with id, count and level left at 0.
                if (itemObj != null) {
                    final Text itemKey = new Text("mineId");
                    entry.mineId = itemObj.getInt(itemKey);
                    itemKey.value = "num";
                    entry.mineCount = itemObj.getInt(itemKey);
                    itemKey.value = "level";
                    entry.minLevel = itemObj.getInt(itemKey);
                }
                this.mineList.add(entry);
            }
        }
        else {
            // The built-in list has 19 entries, each with count 30: ids 880 to 897 with minimum
            // levels from 60 to 110. The nineteenth also uses id 897, with level 0, so
            // findItem(897) returns whichever of the two the sort puts first.
            this.mineList = new ObjectList();
            final MineEntry entry1 = new MineEntry();
            entry1.mineId = 880;
            entry1.mineCount = 30;
            entry1.minLevel = 60;
            this.mineList.add(entry1);
            final MineEntry entry2 = new MineEntry();
            entry2.mineId = 881;
            entry2.mineCount = 30;
            entry2.minLevel = 60;
            this.mineList.add(entry2);
            final MineEntry entry3 = new MineEntry();
            entry3.mineId = 882;
            entry3.mineCount = 30;
            entry3.minLevel = 60;
            this.mineList.add(entry3);
            final MineEntry entry4 = new MineEntry();
            entry4.mineId = 883;
            entry4.mineCount = 30;
            entry4.minLevel = 70;
            this.mineList.add(entry4);
            final MineEntry entry5 = new MineEntry();
            entry5.mineId = 884;
            entry5.mineCount = 30;
            entry5.minLevel = 70;
            this.mineList.add(entry5);
            final MineEntry entry6 = new MineEntry();
            entry6.mineId = 885;
            entry6.mineCount = 30;
            entry6.minLevel = 70;
            this.mineList.add(entry6);
            final MineEntry entry7 = new MineEntry();
            entry7.mineId = 886;
            entry7.mineCount = 30;
            entry7.minLevel = 80;
            this.mineList.add(entry7);
            final MineEntry entry8 = new MineEntry();
            entry8.mineId = 887;
            entry8.mineCount = 30;
            entry8.minLevel = 80;
            this.mineList.add(entry8);
            final MineEntry entry9 = new MineEntry();
            entry9.mineId = 888;
            entry9.mineCount = 30;
            entry9.minLevel = 80;
            this.mineList.add(entry9);
            final MineEntry entry10 = new MineEntry();
            entry10.mineId = 889;
            entry10.mineCount = 30;
            entry10.minLevel = 90;
            this.mineList.add(entry10);
            final MineEntry entry11 = new MineEntry();
            entry11.mineId = 890;
            entry11.mineCount = 30;
            entry11.minLevel = 90;
            this.mineList.add(entry11);
            final MineEntry entry12 = new MineEntry();
            entry12.mineId = 891;
            entry12.mineCount = 30;
            entry12.minLevel = 90;
            this.mineList.add(entry12);
            final MineEntry entry13 = new MineEntry();
            entry13.mineId = 892;
            entry13.mineCount = 30;
            entry13.minLevel = 100;
            this.mineList.add(entry13);
            final MineEntry entry14 = new MineEntry();
            entry14.mineId = 893;
            entry14.mineCount = 30;
            entry14.minLevel = 100;
            this.mineList.add(entry14);
            final MineEntry entry15 = new MineEntry();
            entry15.mineId = 894;
            entry15.mineCount = 30;
            entry15.minLevel = 100;
            this.mineList.add(entry15);
            final MineEntry entry16 = new MineEntry();
            entry16.mineId = 895;
            entry16.mineCount = 30;
            entry16.minLevel = 110;
            this.mineList.add(entry16);
            final MineEntry entry17 = new MineEntry();
            entry17.mineId = 896;
            entry17.mineCount = 30;
            entry17.minLevel = 110;
            this.mineList.add(entry17);
            final MineEntry entry18 = new MineEntry();
            entry18.mineId = 897;
            entry18.mineCount = 30;
            entry18.minLevel = 110;
            this.mineList.add(entry18);
            final MineEntry entry19 = new MineEntry();
            entry19.mineId = 897;
            entry19.mineCount = 30;
            entry19.minLevel = 0;
            this.mineList.add(entry19);
        }
        // Sorting runs on both paths, so mineList follows minLevel order rather than config order.
        final MineLevelComparator cmp = new MineLevelComparator();
        ViewSorter.sort(this.mineList, cmp, false);
        return true;
    }
}

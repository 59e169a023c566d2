/*
 * Holds the VIP table in vipItems, where getCurrentItem and VipScene treat an item's list position
 * as its level, plus static caps read from player attributes. loadVipItems must run first: it
 * rebuilds the list with a placeholder at position 0 and one item per row, and numbers each item
 * by its position. loadVipCounters and applyVipRewards then index into that list to fill per-level
 * values and claimed flags.
 */
package m.cf.vip;

import app.config.GameState;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class VipPanel extends Actor
{
    public int baseValue;
    public int scaleValue;
    public ObjectList vipItems;
    
    public VipPanel()
    {
        vipItems = null;
        vipItems = new ObjectList();
    }

    /**
     * Attribute 14 maps to tiers. Below 10 the cap is (value + 1) * 2, so 4 gives 10 and 9 gives
     * 20. From 10 to 29 it gives 20, 30 to 49 gives 50, 50 to 99 gives 100, and 100 or more gives
     * 200. A value below -1 gives a negative cap.
     */
    public static int getRewardCap() {
        final GameState instance = GameState.getInstance();
        final int value = instance.player.attributes.get(14);
        int cap;
        if (value < 10) {
            cap = (value + 1) * 2;
        }
        else if (value < 30) {
            cap = 20;
        }
        else if (value < 50) {
            cap = 50;
        }
        else if (value < 100) {
            cap = 100;
        }
        else {
            cap = 200;
        }
        return cap;
    }
    
    /**
     * Attribute 15 at 0 or below gives 20. From 1 to 9 it gives 40, 10 to 19 gives 80, 20 to 44
     * gives 200, and 45 or more gives 400.
     */
    public static int getBonusLimit() {
        int limit;
        final int value = GameState.getInstance().player.attributes.get(15);
        if (value > 0) {
            if (value < 10) {
                limit = 40;
            }
            else if (value < 20) {
                limit = 80;
            }
            else if (value < 45) {
                limit = 200;
            }
            else {
                limit = 400;
            }
        }
        else {
            limit = 20;
        }
        return limit;
    }
    
    public static boolean hasPendingReward() {
        final GameState instance = GameState.getInstance();
        // findTodaysEntry may return null, and then only the VIP reward decides the result.
        app.dailybonus.RewardEntry today = instance.rewardSchedule.findTodaysEntry();
        // The VIP reward counts once its level entry is loaded and it was not received yet.
        return today != null && !today.claimed || instance.vipReward.entry != null && !instance.vipReward.rewardReady;
    }
    
    public void applyVipRewards(final JsonObject data) {
        // Flag i goes to item i + 1, which skips the level-0 placeholder, so "0,1" marks level 1
        // unclaimed and level 2 claimed. Any nonzero number counts as claimed, and a non-numeric
        // flag throws NumberFormatException.
        final ObjectList flags = data.getText(new Text("vipReward")).split(',');
        for (int i = 0; i < flags.size(); ++i) {
            final int flag = Integer.parseInt(((Text)flags.get(i)).value);
            final VipRewardItem item = (VipRewardItem)this.vipItems.get(i + 1);
            if (flag == 0) {
                item.setVipReward(false);
            }
            else {
                item.setVipReward(true);
            }
        }
    }
    
    public boolean loadVipItems(final JsonArray rows) {
        boolean loaded = true;
        // The list is cleared even when rows is null, so a failed load leaves only the placeholder
        // and returns false.
        this.vipItems.clear();
        // entry 0 stands for VIP level 0 and has no config row
        final VipRewardItem first = new VipRewardItem();
        first.setCount0(this.vipItems.size());
        this.vipItems.add(first);
        if (rows != null) {
            for (int size = rows.items.size(), i = 0; i < size; ++i) {
                final JsonObject row = rows.getObject(i);
                final VipRewardItem item = new VipRewardItem();
                item.desc = row.getText(new Text("desc"));
                item.counters.set(1, row.getInt(new Text("BuyFBMoney")));
                // Counter 0 gets the position the item is about to take, so the first row becomes
                // item 1 with counter 0 equal to 1.
                item.setCount0(this.vipItems.size());
                this.vipItems.add(item);
            }
        }
        else {
            loaded = false;
        }
        return loaded;
    }
    
    /**
     * level squared times scaleValue plus baseValue; e.g. level 3, scale 2, base 5 gives 23. Large
     * level overflows int silently.
     */
    public int computeVipValue() {
        final int level = GameState.getInstance().getLevel();
        return level * level * this.scaleValue + this.baseValue;
    }
    
    public boolean loadVipCounters(final JsonArray rows) {
        boolean loaded = true;
        if (rows != null) {
            // Row i fills item i directly, so the first row here goes to the level-0 placeholder;
            // in loadVipItems the first row becomes item 1.
            for (int size = rows.items.size(), i = 0; i < size; ++i) {
                final JsonObject row = rows.getObject(i);
                final VipRewardItem item = (VipRewardItem)this.vipItems.get(i);
                // Slots 2 to 25, 27 and 28 come from named fields. Slots 0, 1 and 26 (the claimed
                // flag) are left untouched, so a reload keeps the claim state.
                item.counters.set(2, row.getInt(new Text("GoldTTimes")));
                item.counters.set(3, row.getInt(new Text("ManaTTimes")));
                item.counters.set(4, row.getInt(new Text("DayLTimes")));
                item.counters.set(5, row.getInt(new Text("refreshTTimes")));
                item.counters.set(6, row.getInt(new Text("resetMineTimes")));
                item.counters.set(7, row.getInt(new Text("addFight")));
                item.counters.set(8, row.getInt(new Text("skipFight")));
                item.counters.set(9, row.getInt(new Text("easyStrengthen")));
                item.counters.set(10, row.getInt(new Text("easyCatch")));
                item.counters.set(11, row.getInt(new Text("autoGem")));
                item.counters.set(12, row.getInt(new Text("train1")));
                item.counters.set(13, row.getInt(new Text("train2")));
                item.counters.set(14, row.getInt(new Text("train3")));
                item.counters.set(15, row.getInt(new Text("autoDayL")));
                item.counters.set(16, row.getInt(new Text("shake")));
                item.counters.set(17, row.getInt(new Text("quickevolution")));
                item.counters.set(18, row.getInt(new Text("buyNPCTrade")));
                item.counters.set(19, row.getInt(new Text("buyNPCEscort")));
                item.counters.set(20, row.getInt(new Text("viewAreanRank")));
                item.counters.set(21, row.getInt(new Text("diamondSuccession")));
                item.counters.set(22, row.getInt(new Text("quickforge")));
                item.counters.set(23, row.getInt(new Text("buyRefineStone")));
                item.counters.set(24, row.getInt(new Text("tmRush")));
                item.counters.set(27, row.getInt(new Text("autoTrain")));
                item.counters.set(28, row.getInt(new Text("sCode")));
                item.counters.set(25, row.getInt(new Text("sendFlower")));
                // Each boolean is true for any nonzero value in its field.
                if (row.getInt(new Text("artifactsReset")) != 0) {
                    item.artifactsReset = true;
                }
                else {
                    item.artifactsReset = false;
                }
                if (row.getInt(new Text("artifactsProtect")) != 0) {
                    item.artifactsProtect = true;
                }
                else {
                    item.artifactsProtect = false;
                }
                final Text key = new Text("vipRewardDesc");
                item.vipReward = row.getText(key);
                key.value = "vipReward";
                // rewardList is replaced only when "vipReward" is present, split on '|', so
                // "a:1|b:2" gives two entries. Otherwise the list from the constructor or an
                // earlier load stays.
                if (row.has(key)) {
                    item.rewardList = row.getText(key).split('|');
                }
                if (row.getInt(new Text("autoFurn")) != 0) {
                    item.autoFurn = true;
                }
                else {
                    item.autoFurn = false;
                }
                if (row.getInt(new Text("quickMine")) != 0) {
                    item.quickMine = true;
                }
                else {
                    item.quickMine = false;
                }
            }
        }
        else {
            loaded = false;
        }
        return loaded;
    }
    
    public VipRewardItem getCurrentItem() {
        // Attribute 12 is used directly as the position, so level 0 returns the placeholder item.
        return (VipRewardItem)this.vipItems.get(GameState.getInstance().player.attributes.get(12));
    }
    
}

package app.gift;

import app.battle3.GameRecord;
import app.battle3.GridPosition;
import app.battle3.RewardInfo;
import app.battle3.StageData;
import app.config.GameState;
import engine.Actor;
import app.dialog.MatchScreen;
import m.aj.gift.GiftStuff;
import m.aj.gift.PetGiftCounter;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.stack.ViewStack;
import game.dungeon.stage.DropItem;
import game.dungeon.stage.Reward;

/**
 * Holds the gift counts per gift id, the slot checks for them and the
 * gift price configuration.
 */
public final class GiftCounter extends Actor {
    /**
     * Per-gift counters live in selectedGifts under the gift id as text. A counter exists only
     * while its count is nonzero.
     */
    public ViewStack counterStack;
    public ViewStack selectedGifts; // gift counters keyed by gift id

    /** Number of free gift slots. */
    public int giftCap;
    public int giftPrice; // base price of an extra slot
    public int giftStep;  // price increment per extra slot
    public int giftMax;   // price cap
    // the bag's item kinds (GiftStuff) by the decimal text of their id
    public app.mathutil.RenderContext stuffs = new app.mathutil.RenderContext();

    public GiftCounter() {
        counterStack = null;
        selectedGifts = null;
        counterStack = new ViewStack();
        selectedGifts = new ViewStack();
    }

    /**
     * Shows a fixed message from the text table.
     */
    public static void showNotice() {
        Text msg = GiftText.getText(49170);
        MatchScreen spell = new MatchScreen();
        spell.castSpell(msg, 6, 1, null);
    }

    /**
     * Searches all stages for a tile whose reward drops the given item and
     * whose position value is positive. Returns the tile id or -1 if none.
     */
    public static int findTileForItem(int i) {
        GameState g = GameState.getInstance();
        GameRecord extras = g.gameRecord;
        ObjectList stageKeys = extras.extras.keys();
        DataUtil.sortIds(stageKeys, false);
        int numStages = extras.extras.map.size();
        for (int stageIndex = 0; stageIndex < numStages; stageIndex++) {
            Text stageName = (Text) stageKeys.get(stageIndex);
            StageData stageData = (StageData) extras.extras.get(stageName);
            // Check normal tiles
            ObjectList tileKeys = stageData.normalTiles.keys();
            DataUtil.sortIds(tileKeys, false);
            int len = tileKeys.size();
            for (int k = 0; k < len; k++) {
                Text desc = (Text) tileKeys.get(k);
                int tileId = Integer.parseInt(desc.value);
                GridPosition position = (GridPosition) stageData.normalTiles.get(desc);
                Reward reward = g.dungeonConfig.get(tileId).reward;
                int drops = reward.drops.size();
                for (int dropIndex = 0; dropIndex < drops; dropIndex++) {
                    DropItem item = (DropItem) reward.drops.get(dropIndex);
                    if (item.minCount == i) {
                        if (position.column > 0)
                            return tileId;
                    }
                }
            }
            // Check bonus tiles
            ObjectList bonusKeys = stageData.bonusTiles.keys();
            DataUtil.sortIds(bonusKeys, false);
            int bonusLen = bonusKeys.size();
            for (int k = 0; k < bonusLen; k++) {
                Text desc = (Text) bonusKeys.get(k);
                int tileId = Integer.parseInt(desc.value);
                GridPosition position = (GridPosition) stageData.bonusTiles.get(desc);
                Reward reward = g.dungeonConfig.get(tileId).reward;
                int drops = reward.drops.size();
                for (int dropIndex = 0; dropIndex < drops; dropIndex++) {
                    DropItem item = (DropItem) reward.drops.get(dropIndex);
                    if (item.minCount == i) {
                        if (position.column > 0)
                            return tileId;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the current count for the given gift id, or 0 if it has no counter.
     */
    public final int getCount(int stuffId) {
        Text desc = Text.valueOf(stuffId);
        if (selectedGifts.contains(desc)) {
            return ((PetGiftCounter) selectedGifts.getViewByKey(desc)).getCount();
        }
        return 0;
    }

    /** Sets the count for the given gift; removes it if count == 0. */
    public final void setCount(Text name, int count) {
        // A count of 0 removes the counter. Any other count sets it, making it where there is none.
        if (count == 0) {
            selectedGifts.removeByKey(name);
        } else {
            changeCount(Integer.parseInt(name.value), count - getCount(Integer.parseInt(name.value)));
        }
    }

    /**
     * Adjusts the count of a gift by delta. A counter is created when needed.
     * Returns false if the count would become negative, or if a new gift
     * would exceed the slot limit; true otherwise.
     */
    public final boolean changeCount(int index, int delta) {
        // Returns false without changing anything when the count would go below 0 or a new id
        // finds no free slot. A delta of 0 always succeeds.
        boolean result = false;
        if (delta == 0) {
            return true;
        }
        int currentCount = getCount(index);
        int newCount = currentCount + delta;
        Text name = Text.valueOf(index);
        PetGiftCounter gc;
        if (delta < 0) {
            // Subtracting: only if result is non-negative
            if (newCount < 0) {
                return result;
            }
            // Reaching exactly 0 removes the counter, which keeps the invariant that no stored
            // counter has a count of 0.
            if (newCount == 0) {
                selectedGifts.removeByKey(name);
            } else {
                gc = (PetGiftCounter) selectedGifts.getViewByKey(name);
                gc.setCount(newCount);
            }
        } else {
            // Adding: a new gift needs a free slot
            if (currentCount == 0) {
                // The slot check counts only current counters and does not yet include the new id.
                // For example, 5 held out of a limit of 5 passes, leaving 6.
                boolean overflow = collectNames(null, false);
                if (overflow) {
                    return result;
                }
            }
            if (selectedGifts.contains(name)) {
                gc = (PetGiftCounter) selectedGifts.getViewByKey(name);
            } else {
                gc = new PetGiftCounter();
                gc.index = index;
                selectedGifts.add(gc, name);
            }
            gc.setCount(newCount);
        }
        result = true;
        return result;
    }

    /**
     * Collects the distinct gift ids from the given list, the current counters
     * and optionally the rewards of an active reward period. Returns true if
     * their number exceeds the slot limit (stat 17).
     */
    public final boolean collectNames(IntList gifts, boolean includeDrops) {
        if (gifts == null) {
            gifts = new IntList();
        }
        GameState g = GameState.getInstance();
        // Max usable slots for gifts
        int maxSlots = g.player.attributes.get(17);
        // Distinct ids
        RenderContext seen = new RenderContext();
        // Add ids from the input list
        int len = gifts.values.length;
        for (int i = 0; i < len; i++) {
            Text key = Text.valueOf(gifts.values[i]);
            seen.put(key, key);
        }
        // Add ids of the current counters
        int n = selectedGifts.views.size();
        ObjectList keys = selectedGifts.indexMap.keys();
        for (int i = 0; i < n; i++) {
            Text key = (Text) keys.get(i);
            seen.put(key, key);
        }
        // Optionally add the reward drops while the reward period is running
        if (includeDrops) {
            RewardInfo rewardInfo = g.gameRecord.rewardInfo;
            if (rewardInfo != null) {
                int progress = g.clock.now();
                int dropCount = 0;
                // Both bounds are exclusive. Drops count only strictly inside the period, using
                // the clock's current value.
                if (progress > rewardInfo.minValue && progress < rewardInfo.maxValue) {
                    dropCount = rewardInfo.config.drops.size();
                }
                if (dropCount > 0) {
                    n = rewardInfo.config.drops.size();
                    for (int i = 0; i < n; i++) {
                        Text key = Text.valueOf(((DropItem) rewardInfo.config.drops.get(i)).minCount);
                        seen.put(key, key);
                    }
                }
            }
        }
        int unique = seen.map.size();
        // Reaching the limit exactly is not overflow.
        return unique > maxSlots;
    }

    /**
     * Loads the free slot count and the slot price configuration.
     */
    public final boolean loadConfig(JsonObject json) {
        if (json != null) {
            Text key = new Text("freeNum");
            giftCap = json.getInt(key);
            key.value = "FBPrice";
            giftPrice = json.getInt(key);
            key.value = "FBPriceSpan";
            giftStep = json.getInt(key);
            key.value = "FBPriceMax";
            giftMax = json.getInt(key);
        }
        return true;
    }

    /** Loads the bag's item kinds (the seed table GiftStuff: a row by item id, as GiftStuff.load reads it). */
    public final void loadStuffs(JsonObject table) {
        ObjectList ids = table == null ? new ObjectList() : table.keys();
        for (int i = 0; i < ids.size(); i++) {
            GiftStuff stuff = new GiftStuff();
            stuff.load(table.getObject((Text) ids.get(i)));
            stuffs.put(Text.valueOf(stuff.giftStuffId), stuff);
        }
    }

    /**
     * Returns the number of free gift slots (slot limit minus distinct gifts held).
     */
    public final int getRemaining() {
        int maxSlots = GameState.getInstance().player.attributes.get(17);
        RenderContext seen = new RenderContext();
        int n = selectedGifts.views.size();
        ObjectList keys = selectedGifts.indexMap.keys();
        for (int i = 0; i < n; i++) {
            Text key = (Text) keys.get(i);
            seen.put(key, key);
        }
        return maxSlots - seen.map.size();
    }
}

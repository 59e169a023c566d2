/*
 * Tracks daily targets and the score milestones they unlock. loadConfig must run first, building
 * slots from the "items" array and milestone rewards from the "reward" array. applyProgress then
 * fills each slot's progress, from live game state for certain task names or from the server JSON
 * otherwise, and recomputes milestone statuses. During play, addProgress updates one slot and
 * queues counter-based changes in pendingUpdates, which submitUpdate sends to the server and then
 * clears.
 */
package app.tasks;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.manor.net.ManorRequests;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.stack.ViewStack;
import game.action.ActionOrderComparator;
import m.village.Harvest;

public final class TaskBoard extends Actor {
    public ViewStack slots;
    /**
     * Milestones keyed by their threshold text, in config order.
     */
    public ViewStack rewards;
    /**
     * Score level up to which milestones count as claimed; loaded from the server's
     * rewardProgress.
     */
    public int rewardProgress;
    /**
     * Slots whose counters changed since the last submit, keyed by task key, each at most once.
     */
    public RenderContext pendingUpdates;
    /**
     * addProgress does nothing unless this is above 0.
     */
    public int activeFlag;
    /**
     * Set by applyProgress: true after a non-null JSON, false after null.
     */
    public boolean progressLoaded;
    /**
     * When true, each addProgress call submits at once; the constructor sets it true.
     */
    public boolean autoSubmit;
    /**
     * Task names compared against each slot's itemName to choose where that slot's progress comes
     * from.
     */
    public Text catchPetKey; //catchPet
    public Text goldTradeKey; //goldTrade
    public Text collMoneyKey; //collMoney
    public Text collGoodsKey; //collGoods
    public Text dungeonKey; //dungeon
    public Text upPetGiftKey; //upPetGift
    public Text arenaKey; //arena
    public Text dungeonHighKey; //dungeonHigh
    public Text manaTradeKey; //manaTrade
    public Text gemKey; //gem
    public Text hunterPetKey; //hunterPet
    public Text sendTradeKey; //sendTrade
    public Text acceptTradeKey; //acceptTrade
    public Text feedPetKey; //feedPet
    public Text dayLotteryKey; //dayLottery
    public Text manaFreeKey; //manaFree
    public Text strengthenPetKey; //strengthenPet
    public Text upTechKey; //upTech
    public Text yueLiKey; //YueLi
    public Text goldKey; //Gold
    public Text trainKey; //train
    public Text worshipKey; //worship
    public Text lookupKey; //lookup
    public Text magicspaceKey; //magicspace
    public Text escortKey; //escort
    public Text interceptKey; //intercept
    public Text furnaceKey; //furnace

    public TaskBoard() {
        slots = null;
        rewards = null;
        rewardProgress = 0;
        pendingUpdates = null;
        activeFlag = 0;
        progressLoaded = false;
        autoSubmit = true;
        this.slots = new ViewStack();
        this.rewards = new ViewStack();
        this.pendingUpdates = new RenderContext();
        this.catchPetKey = new Text("catchPet");
        this.goldTradeKey = new Text("goldTrade");
        this.collMoneyKey = new Text("collMoney");
        this.collGoodsKey = new Text("collGoods");
        this.dungeonKey = new Text("dungeon");
        this.upPetGiftKey = new Text("upPetGift");
        this.arenaKey = new Text("arena");
        this.dungeonHighKey = new Text("dungeonHigh");
        this.manaTradeKey = new Text("manaTrade");
        this.gemKey = new Text("gem");
        this.hunterPetKey = new Text("hunterPet");
        this.sendTradeKey = new Text("sendTrade");
        this.acceptTradeKey = new Text("acceptTrade");
        this.feedPetKey = new Text("feedPet");
        this.dayLotteryKey = new Text("dayLottery");
        this.manaFreeKey = new Text("manaFree");
        this.strengthenPetKey = new Text("strengthenPet");
        this.upTechKey = new Text("upTech");
        this.yueLiKey = new Text("YueLi");
        this.goldKey = new Text("Gold");
        this.trainKey = new Text("train");
        this.worshipKey = new Text("worship");
        this.lookupKey = new Text("lookup");
        this.magicspaceKey = new Text("magicspace");
        this.escortKey = new Text("escort");
        this.interceptKey = new Text("intercept");
        this.furnaceKey = new Text("furnace");
    }

    // 0: not reached, 1: reached but not claimed, 2: claimed
    public final void updateStatuses() {
        // Checks run in order, so a threshold above the total score gets 0 even if it is at or
        // below rewardProgress. Example: total 60, rewardProgress 40 and thresholds 20, 50, 80
        // give statuses 2, 1, 0.
        int totalScore = getTotalScore();
        int count = this.rewards.views.size();
        for (int i = 0; i < count; ++i) {
            Harvest harvest = (Harvest) this.rewards.getView(i);
            if (harvest.interval > totalScore) {
                harvest.limit = 0;
            } else if (harvest.interval <= this.rewardProgress) {
                harvest.limit = 2;
            } else {
                harvest.limit = 1;
            }
        }
    }

    /**
     * Named tasks copy a live game value; any other slot adds amount while below its max and is
     * queued for submit. Progress is then clamped to max.
     */
    public final void addProgress(Text key, int amount) {
        if (this.activeFlag > 0) {
            GameState game = GameState.getInstance();
            RewardSlot slot = (RewardSlot) this.slots.getViewByKey(key);
            if (slot.itemName.matches(this.dayLotteryKey)) {
                slot.setProgress(game.player.attributes.get(16));
            } else if (slot.itemName.matches(this.goldTradeKey)) {
                slot.setProgress(game.player.attributes.get(14));
            } else if (slot.itemName.matches(this.arenaKey)) {
                // Arena progress is the arena's remaining cooldown value, or 0 when there is no
                // arena data.
                slot.setProgress(game.arena.data == null ? 0 : game.arena.data.getCooldownLeft());
            } else if (slot.itemName.matches(this.manaTradeKey)) {
                slot.setProgress(game.player.attributes.get(15));
            } else if (slot.itemName.matches(this.worshipKey)) {
                slot.setProgress(game.friendData.worshipTimes);
            } else if (slot.itemName.matches(this.lookupKey)) {
                slot.setProgress(game.friendData.getVuIdCount());
            } else if (slot.itemName.matches(this.escortKey)) {
                slot.setProgress(game.escorts.escortTimes);
            } else if (slot.itemName.matches(this.interceptKey)) {
                slot.setProgress(game.escorts.robTimes);
            } else if (slot.itemName.matches(this.furnaceKey)) {
                // Furnace counts as 1 when floorId is nonzero, 0 otherwise.
                if (game.floorData.floorId == 0) {
                    slot.setProgress(0);
                } else {
                    slot.setProgress(1);
                }
            } else {
                // Example: max 5, progress 4, amount 3 gives 7, clamped to 5 below; at progress 5
                // nothing is added or queued.
                int progress = slot.getProgress();
                if (progress < slot.getMaxTimes()) {
                    slot.setProgress(progress + amount);
                    // A key is queued once; submitUpdate reads the slot's progress at send time,
                    // so later increments are included.
                    if (!this.pendingUpdates.hasKey(key)) {
                        this.pendingUpdates.put(key, slot);
                    }
                }
            }
            int progress = slot.getProgress();
            int max = slot.getMaxTimes();
            if (progress > max) {
                slot.setProgress(max);
            }
            // Runs for live-value slots too, but submitUpdate sends only when pendingUpdates has
            // entries, or refreshes a stale manor.
            if (this.autoSubmit) {
                submitUpdate();
            }
        }
    }

    /**
     * Returns true for any non-null JSON, even when either array is missing; a null JSON adds
     * nothing and returns false.
     */
    public final boolean loadConfig(JsonObject json) {
        boolean loaded;
        if (json != null) {
            Text key = new Text("");
            key.value = "items";
            JsonArray items = json.getArray(key);
            if (items != null) {
                ObjectList list = new ObjectList();
                int size = items.items.size();
                for (int i = 0; i < size; ++i) {
                    JsonObject entry = items.getObject(i);
                    RewardSlot slot = new RewardSlot();
                    // A null entry still adds a slot with empty counters.
                    if (entry != null) {
                        slot.itemKey = entry.getText(new Text("item"));
                        slot.itemName = entry.getText(new Text("name"));
                        int timesMax = entry.getInt(new Text("timesMax"));
                        slot.counters.set(0, timesMax);
                        int score = entry.getInt(new Text("score"));
                        slot.counters.set(1, score);
                        slot.slotIndex = entry.getInt(new Text("index"));
                        // Config indexes start at 101, so index 101 becomes slot 0.
                        slot.slotIndex -= 101;
                    }
                    list.add(slot);
                }
                // Slots are sorted with ActionOrderComparator before being added, so their order
                // follows that comparator rather than the config array.
                ViewSorter.sort(list, new ActionOrderComparator(), false);
                for (int i = 0; i < size; ++i) {
                    RewardSlot slot = (RewardSlot) list.get(i);
                    // Keyed by itemName, which addProgress looks up by and submitUpdate sends as
                    // the item key.
                    this.slots.add(slot, slot.itemName);
                }
            }
            key.value = "reward";
            JsonArray rewardList = json.getArray(key);
            if (rewardList != null) {
                int size = rewardList.items.size();
                for (int i = 0; i < size; ++i) {
                    JsonObject entry = rewardList.getObject(i);
                    Harvest harvest = new Harvest();
                    if (entry != null) {
                        harvest.interval = entry.getInt(new Text("actPercent"));
                        // entries are written as "key:value;key:value"
                        ObjectList parts = entry.getText(new Text("reward")).split(';');
                        int partCount = parts.size();
                        for (int j = 0; j < partCount; ++j) {
                            // Example: "a:1;b:2" stores a to 1 and b to 2; only the first two
                            // parts of each pair are kept.
                            ObjectList pair = ((Text) parts.get(j)).split(':');
                            Text pairKey = (Text) pair.get(0);
                            Text pairValue = (Text) pair.get(1);
                            harvest.entries.put(pairKey, pairValue);
                        }
                    }
                    // amount keeps the reward's position in the array, while the threshold text is
                    // its key in rewards.
                    harvest.amount = i;
                    Text amountKey = Text.valueOf(harvest.interval);
                    this.rewards.add(harvest, amountKey);
                }
            }
            loaded = true;
        } else {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Sum of score times progress, e.g. slots (score 5, progress 3) and (score 10, progress 1)
     * give 25.
     */
    public final int getTotalScore() {
        int count = this.slots.views.size();
        int total = 0;
        for (int i = 0; i < count; ++i) {
            RewardSlot slot = (RewardSlot) this.slots.getView(i);
            int progress = slot.getProgress();
            total += slot.getScore() * progress;
        }
        return total;
    }

    /**
     * Returns the first reward in config order with status 0 when unreached is true, or status 1
     * (reached, unclaimed) when false; null if none. Statuses come from updateStatuses, so they
     * reflect its last run.
     */
    public final Harvest findReward(boolean unreached) {
        int count = this.rewards.views.size();
        Harvest harvest;
        for (int i = 0; i < count; ++i) {
            harvest = (Harvest) this.rewards.getView(i);
            if (unreached ? harvest.limit == 0 : harvest.limit == 1) {
                return harvest;
            }
        }
        harvest = null;
        return harvest;
    }

    public final void applyProgress(JsonObject json) {
        if (json != null) {
            this.progressLoaded = true;
            GameState game = GameState.getInstance();
            Text key = new Text("");
            key.value = "rewardProgress";
            // rewardProgress keeps its previous value when the key is absent.
            if (json.has(key)) {
                this.rewardProgress = json.getInt(key);
            }
            int count = this.slots.views.size();
            for (int i = 0; i < count; ++i) {
                RewardSlot slot = (RewardSlot) this.slots.getView(i);
                if (slot.itemName.matches(this.dayLotteryKey)) {
                    slot.setProgress(game.player.attributes.get(16));
                } else if (slot.itemName.matches(this.goldTradeKey)) {
                    slot.setProgress(game.player.attributes.get(14));
                } else if (slot.itemName.matches(this.arenaKey)) {
                    slot.setProgress(game.arena.data == null ? 0 : game.arena.data.getCooldownLeft());
                } else if (slot.itemName.matches(this.manaTradeKey)) {
                    slot.setProgress(game.player.attributes.get(15));
                } else if (slot.itemName.matches(this.worshipKey)) {
                    slot.setProgress(game.friendData.worshipTimes);
                } else if (slot.itemName.matches(this.lookupKey)) {
                    slot.setProgress(game.friendData.getVuIdCount());
                } else if (slot.itemName.matches(this.escortKey)) {
                    slot.setProgress(game.escorts.escortTimes);
                } else if (slot.itemName.matches(this.interceptKey)) {
                    slot.setProgress(game.escorts.robTimes);
                } else if (slot.itemName.matches(this.furnaceKey)) {
                    if (game.floorData.floorId == 0) {
                        slot.setProgress(0);
                    } else {
                        slot.setProgress(1);
                    }
                } else if (json.has(slot.itemName)) {
                    slot.setProgress(json.getInt(slot.itemName));
                }
                // Clamps to max so getTotalScore counts at most max times per slot.
                int progress = slot.getProgress();
                int max = slot.getMaxTimes();
                if (progress > max) {
                    slot.setProgress(max);
                }
            }
            // Statuses depend on the progress just set, so this runs last.
            updateStatuses();
        } else {
            this.progressLoaded = false;
        }
    }

    /**
     * Highest reachable score, the sum of maxTimes times score, e.g. (max 5, score 10) and (max 2,
     * score 20) give 90.
     */
    public final int getTotalMax() {
        int count = this.slots.views.size();
        int total = 0;
        for (int i = 0; i < count; ++i) {
            RewardSlot slot = (RewardSlot) this.slots.getView(i);
            int score = slot.getScore();
            total += slot.getMaxTimes() * score;
        }
        return total;
    }

    /**
     * A stale manor triggers a refresh and keeps pending entries for a later call; otherwise
     * pending progress is sent as items {key: progress} in a villagecp/dailytarget/update call
     * with id 1092.
     */
    public final void submitUpdate() {
        GameState game = GameState.getInstance();
        if (game.isManorStale()) {
                ManorRequests manor = game.session.buildingModule;
                ManorRequests.refreshManor();
        } else if (this.pendingUpdates.map.size() > 0) {
                ManorRequests manor = game.session.buildingModule;
                RenderContext updates = this.pendingUpdates;
                GameState game1 = GameState.getInstance();
                Text villageKey = new Text("villagecp");
                Text dailyKey = new Text("dailytarget");
                Text updateKey = new Text("update");
                JsonObject params = new JsonObject();
                JsonObject items = new JsonObject();
                int size = updates.map.size();
                ObjectList keys = updates.keys();
                for (int i = 0; i < size; ++i) {
                    Text key = (Text) keys.get(i);
                    items.put(key, ((RewardSlot) updates.get(key)).getProgress());
                }
                Text itemsKey = new Text();
                itemsKey.value = "items";
                params.put(itemsKey, items);
                AppState appState = AppState.getInstance();
                game1.session.send(appState.baseUrl, villageKey, dailyKey, updateKey, 1092, params, true, true, false, null);
                // Cleared right after the send call, so each queued change is sent once.
                this.pendingUpdates.map.clear();
        }
    }
}

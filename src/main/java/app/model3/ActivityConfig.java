/*
 * Holds one activity's settings and visit data parsed from JSON: money-step and reward values, a
 * blacklist of map points, and fight pets with two text values. loadReward, loadBlacklist and
 * loadFight each read their own keys and can run separately. sumMoney combines the money-step
 * settings with the current player's spareFlag from GameState. The collections are created in the
 * constructor, so the load methods can clear and refill them without null checks.
 */
package app.model3;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;
import app.guild.GuildInfo;

public final class ActivityConfig extends Actor {

    public boolean enabled;

    public boolean flagged;

    public boolean loaded = false;

    public Text keyZ;

    public int fbStep;

    /**
     * Base amount read from "FBmoney". In sumMoney, fbStep is added per step and fbMax caps each
     * step.
     */
    public int fbMoney2;

    public int fbMax;

    public int manaReward;

    public int reputationReward;

    public int vipLevel;

    public ObjectList rewards = null;

    public ViewStack blacklistMap = null;

    public ObjectList listK = null;

    public ObjectList listL = null;

    public Text keyB;

    public Text keyC;

    public ViewStack blockedMap = null;

    /**
     * Compared with the current player by matchesTarget; null means no target.
     */
    public PlayerInfo target;

    public ObjectList pets = null;

    public RankEntry sourceConfig;

    public int fbStepCount;

    public int weight;

    public int countY;

    public int fbMoney;

    public int slotA;

    public int rowCount;

    public int slotB;

    public Text slotKey;

    public Text keyX;
    // The visited card's message board, keyed by the message's index as text.
    public ViewStack boardMessages = new ViewStack();

    public ActivityConfig() {
        this.rewards = new ObjectList();
        this.blacklistMap = new ViewStack();
        this.blockedMap = new ViewStack();
        this.listK = new ObjectList();
        this.listL = new ObjectList();
        this.pets = new ObjectList();
    }

    /**
     * Sums count steps, each capped at fbMax. Example: fbMoney2 100, fbStep 20, fbMax 150,
     * spareFlag 2, count 3 gives 140 + 150 (160 capped) + 150 (180 capped) = 440. A count of 0 or
     * less returns 0.
     */
    public final int sumMoney(int count) {
        GameState state = GameState.getInstance();
        int total = 0;
        for (int i = 0; i < count; i++) {
            int val = this.fbMoney2 + (state.player.spareFlag + i) * this.fbStep;
            if (val > this.fbMax) {
                val = this.fbMax;
            }
            total += val;
        }
        return total;
    }

    /**
     * A key that is absent leaves its field at the previous value. vipLevel is the exception: it
     * is reset to 0 first. One Text key object is reused for every lookup.
     */
    public final void loadReward(JsonObject data) {
        Text k = new Text();
        k.value = "FBmoney";
        if (data.has(k)) {
            this.fbMoney2 = data.getInt(k);
        }
        k.value = "FBstep";
        if (data.has(k)) {
            this.fbStep = data.getInt(k);
        }
        k.value = "FBmax";
        if (data.has(k)) {
            this.fbMax = data.getInt(k);
        }
        k.value = "myReward";
        if (data.has(k)) {
            JsonObject obj = data.getObject(k);
            if (obj != null) {
                k.value = "mana";
                if (obj.has(k)) {
                    this.manaReward = obj.getInt(k);
                }
            }
        }
        k.value = "otherReward";
        if (data.has(k)) {
            JsonObject obj = data.getObject(k);
            if (obj != null) {
                k.value = "reputation";
                if (obj.has(k)) {
                    this.reputationReward = obj.getInt(k);
                }
            }
        }
        this.vipLevel = 0;
        k.value = "vipLv";
        if (data.has(k)) {
            this.vipLevel = data.getInt(k);
        }
    }

    public final boolean matchesTarget() {
        GameState state = GameState.getInstance();
        boolean match = false;
        if (this.target != null) {
            // True only when a target is set and its userId equals the current player's.
            match = MathUtil.equal(this.target.userId, state.player.userId);
        }
        return match;
    }

    /**
     * Rebuilds blockedMap from a "blacklist" string made of ';'-separated "x,y,label" entries.
     * Example: "3,7,gate;5" adds a point (3,7) labelled "gate" under key "7". The entry "5" has
     * fewer than three fields and is skipped.
     */
    public final void loadBlacklist(JsonObject data) {
        boolean valid;
        this.blockedMap.clear();
        Text k = new Text();
        k.value = "blacklist";
        if (data.has(k)) {
            Text str = data.getText(k);
            str = str.trim();
            // An absent key or a blank string leaves the map empty, since it was cleared above.
            if (!GameState.isNullOrEmpty(str)) {
                ObjectList parts = str.split(';');
                int count = parts.size();
                for (int i = 0; i < count; i++) {
                    Text first = (Text) parts.get(i);
                    valid = true;
                    MapPoint point = new MapPoint();
                    ObjectList sub = first.split(',');
                    if (sub.size() < 3) {
                        valid = false;
                    } else {
                        first = (Text) sub.get(0);
                        if (GameState.isNullOrEmpty(first)) {
                            valid = false;
                        } else {
                            // A non-numeric x or y makes Integer.parseInt throw
                            // NumberFormatException, which ends the method with only the earlier
                            // entries added.
                            point.posX = Integer.parseInt(first.trim().value);
                            first = (Text) sub.get(1);
                            if (GameState.isNullOrEmpty(first)) {
                                valid = false;
                            } else {
                                point.posY = Integer.parseInt(first.trim().value);
                                first = (Text) sub.get(2);
                                if (GameState.isNullOrEmpty(first)) {
                                    valid = false;
                                } else {
                                    first = first.trim();
                                    point.label = first;
                                }
                            }
                        }
                    }
                    if (valid) {
                        // Entries are keyed by their y value as text, not by x or label.
                        Text key = Text.valueOf(point.posY);
                        this.blockedMap.add(point, key);
                    }
                }
            }
        }
    }

    public final void loadFight(JsonObject data) {
        // pets is cleared even when data is null, so a null input leaves an empty list.
        this.pets.clear();
        if (data != null) {
            Text k = new Text();
            k.value = "fightInfo";
            if (data.has(k)) {
                JsonObject fight = data.getObject(k);
                if (fight != null) {
                    k.value = "pets";
                    if (fight.has(k)) {
                        JsonArray petList = fight.getArray(k);
                        if (petList != null) {
                            int size = petList.items.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject entry = petList.getObject(i);
                                // Null array elements are skipped, and each remaining one is
                                // parsed into its own GuildInfo.
                                if (entry != null) {
                                    GuildInfo guild = new GuildInfo();
                                    guild.parse(entry);
                                    this.pets.add(guild);
                                }
                            }
                        }
                    }
                    k.value = "ZL";
                    if (fight.has(k)) {
                        this.keyB = fight.getText(k);
                    }
                    k.value = "XG";
                    if (fight.has(k)) {
                        this.keyC = fight.getText(k);
                    }
                }
            }
        }
    }
}

/*
 * Holds the dragon feature's client state: shop settings and stock, gate progress, the venation
 * and evolution tables read from config JSON, and per-pet dragon stats. loadVenations reads the
 * config sections dragonOther, dragon_venation and dragon_evolution. loadState reads the player
 * sections myDragonShop and myGate, then calls loadVenationList for myVenation. A missing key
 * leaves its fields as they were. A present list key clears its target collection before refilling
 * it, except for dragons, which is updated in place. getOrCreateDragon and loadVenationList both
 * look up entries in the dragons stack by a text key.
 */
package app.dragon.data;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;
import app.stack.ViewSorter;
import app.stack.ViewStack;

public final class DragonData extends Actor {
    public Text lastKey;
    public boolean autoRefresh;
    public boolean enabled;
    /**
     * Set from resetDateline in myDragonShop by loadState.
     */
    public int resetDateline;
    public int refreshTimes;
    /**
     * Shop stock parsed from the '|'-separated items text in myDragonShop.
     */
    public ObjectList items = null;
    /**
     * Same format as items, read from itemsHad.
     */
    public ObjectList itemsHad = null;
    public int gateTimes;
    /**
     * Set from DunId in myGate; isUnlocked compares it to a fixed threshold.
     */
    public int dunId;
    /**
     * Venation rows from dragon_venation, kept in the order set by the sort in loadVenations.
     */
    public ObjectList venations = null;
    /**
     * Evolution rows keyed by the text of each row's petId, so getEvolution(petId) finds them.
     */
    public ViewStack evolutions = null;
    /**
     * DragonStats entries keyed by pet id text; entries are only ever added or updated here, never
     * removed.
     */
    public ViewStack dragons = null;
    /**
     * Venation.hasEnoughMaterial reads this pet's template for its food item id, so it must be set
     * before that check runs.
     */
    public Pet view;
    public int selectedId;
    /**
     * shopCeil, shopRefreshFb and shopRefreshAddFb come from ShopCeil, ShopRefreshFB and
     * ShopRefreshAddFB under dragonOther.
     */
    public int shopCeil;
    public int shopRefreshFb;
    public int shopRefreshAddFb;
    public boolean pendingSave;
    // Whether the door world intro has been shown (this run); the first visit shows it.
    public boolean introPlayed;

    /**
     * Every collection is created here, so the load methods can clear and add to them without null
     * checks; autoRefresh and enabled start true.
     */
    public DragonData() {
        items = new ObjectList();
        itemsHad = new ObjectList();
        venations = new ObjectList();
        evolutions = new ViewStack();
        dragons = new ViewStack();
        autoRefresh = true;
        enabled = true;
    }

    /**
     * Returns the stats stored under the text of id, creating one with type 1 and passive 1001
     * when none exists. An existing entry has its type raised to at least 1 and its passive to at
     * least 1001. For example, a dragon created by loadVenationList from a reply without
     * vBeiDongId has passiveId 0, and this call lifts it to 1001.
     */
    public final DragonStats getOrCreateDragon(int id) {
        Text key = Text.valueOf(id);
        DragonStats dragon = (DragonStats) this.dragons.getViewByKey(key);
        if (dragon == null) {
            dragon = new DragonStats();
            dragon.ownedId = id;
            dragon.dragonTypeId = 1;
            dragon.passiveId = 1001;
            this.dragons.add(dragon, key);
        } else {
            dragon.dragonTypeId = MathUtil.max(1, dragon.dragonTypeId);
            dragon.passiveId = MathUtil.max(1001, dragon.passiveId);
        }
        return dragon;
    }

    /**
     * A null argument returns at once; each section is read only when its key is present.
     */
    public final void loadVenations(JsonObject json) {
        if (json == null) {
            return;
        }
        // One Text is reused for each lookup by rewriting its value, so each has/get pair must
        // come straight after the value it needs.
        Text key = new Text();
        key.value = "dragonOther";
        if (json.has(key)) {
            JsonObject cfg = json.getObject(key);
            if (cfg != null) {
                key.value = "ShopCeil";
                if (cfg.has(key)) {
                    this.shopCeil = cfg.getInt(key);
                }
                key.value = "ShopRefreshFB";
                if (cfg.has(key)) {
                    this.shopRefreshFb = cfg.getInt(key);
                }
                key.value = "ShopRefreshAddFB";
                if (cfg.has(key)) {
                    this.shopRefreshAddFb = cfg.getInt(key);
                }
            }
        }
        key.value = "dragon_venation";
        if (json.has(key)) {
            // The list is cleared as soon as the key exists, so a null array leaves it empty
            // rather than unchanged.
            this.venations.clear();
            JsonArray arr = json.getArray(key);
            if (arr != null) {
                int count = arr.items.size();
                for (int i = 0; i < count; i++) {
                    // A null element still adds a Venation, with all numeric fields left at zero.
                    JsonObject elem = arr.getObject(i);
                    Venation v = new Venation();
                    if (elem != null) {
                        Text k = new Text();
                        k.value = "vId";
                        if (elem.has(k)) {
                            v.id = elem.getInt(k);
                        }
                        k.value = "lxdNum";
                        if (elem.has(k)) {
                            v.itemNum = elem.getInt(k);
                        }
                        k.value = "Gold";
                        if (elem.has(k)) {
                            v.gold = elem.getInt(k);
                        }
                        k.value = "venationNum";
                        if (elem.has(k)) {
                            v.venationNum = elem.getInt(k);
                        }
                        v.skills.clear();
                        // entries z1..z6 hold "name:value" with an optional ":bonus"
                        for (int idx = 1; idx <= 6; idx++) {
                            k = new Text();
                            k.value = "z";
                            k = k.append(idx);
                            if (elem.has(k)) {
                                Text val = elem.getText(k);
                                TaskRewardText e2 = new TaskRewardText();
                                // Splits on ':'. For example, "atk:30:2" gives text "atk", amount
                                // 30 and level 2, while "atk:30" leaves level unset. Each present
                                // entry needs at least a name and a numeric amount, because the
                                // second part goes through Integer.parseInt.
                                ObjectList splits = val.split(':');
                                Text p0 = (Text) splits.get(0);
                                e2.text = p0;
                                String sp1 = ((Text) splits.get(1)).value;
                                e2.amount = Integer.parseInt(sp1);
                                if (splits.size() > 2) {
                                    String sp2 = ((Text) splits.get(2)).value;
                                    e2.level = Integer.parseInt(sp2);
                                }
                                // Skills are keyed by slot number text "1" to "6", which is what
                                // Venation.getSkill(int) looks up.
                                k = Text.valueOf(idx);
                                v.skills.add(e2, k);
                            }
                        }
                    }
                    key = Text.valueOf(v.id);
                    this.venations.add(v);
                }
                // Sorting runs once, after every row is added, so the final order comes from
                // EntryComparator and not from the order of the reply.
                EntryComparator g = new EntryComparator();
                ViewSorter.sort(this.venations, g, false);
            }
        }
        key.value = "dragon_evolution";
        if (json.has(key)) {
            // Cleared only when dragon_evolution is present; a null element adds a row with petId
            // 0 under key "0".
            this.evolutions.clear();
            JsonArray arr = json.getArray(key);
            if (arr != null) {
                int count2 = arr.items.size();
                for (int i = 0; i < count2; i++) {
                    JsonObject elem = arr.getObject(i);
                    DragonEvolution dev = new DragonEvolution();
                    if (elem != null) {
                        Text k = new Text();
                        k.value = "pLv";
                        if (elem.has(k)) {
                            dev.petLevel = elem.getInt(k);
                        }
                        k.value = "pId";
                        if (elem.has(k)) {
                            dev.petId = elem.getInt(k);
                        }
                        k.value = "lxdNum";
                        if (elem.has(k)) {
                            dev.itemNum = elem.getInt(k);
                        }
                        k.value = "Gold";
                        if (elem.has(k)) {
                            dev.gold = elem.getInt(k);
                        }
                        k.value = "venationNum";
                        if (elem.has(k)) {
                            dev.venationNum = elem.getInt(k);
                        }
                    }
                    Text devKey = Text.valueOf(dev.petId);
                    this.evolutions.add(dev, devKey);
                }
            }
        }
    }

    /**
     * True once the gate DunId from myGate reaches 49010. For example, 49009 gives false and 49010
     * gives true.
     */
    public final boolean isUnlocked() {
        return this.dunId >= 49010;
    }

    /**
     * Returns null when no evolution row was loaded for that pet id.
     */
    public final DragonEvolution getEvolution(int id) {
        Text key = Text.valueOf(id);
        return (DragonEvolution) this.evolutions.getViewByKey(key);
    }

    /**
     * json must be non-null, since has() is called on it directly; the shop and gate sections are
     * read before the venation list.
     */
    public final void loadState(JsonObject json) {
        Text key = new Text();
        key.value = "myDragonShop";
        if (json.has(key)) {
            JsonObject shop = json.getObject(key);
            if (shop != null) {
                key.value = "resetDateline";
                if (shop.has(key)) {
                    this.resetDateline = shop.getInt(key);
                }
                key.value = "refreshTimes";
                if (shop.has(key)) {
                    this.refreshTimes = shop.getInt(key);
                }
                key.value = "items";
                if (shop.has(key)) {
                    // Each non-empty '|' segment becomes one RewardEntry. For example, "a||b"
                    // yields two entries, because the empty middle segment is skipped.
                    this.items.clear();
                    Text itemsText = shop.getText(key);
                    ObjectList entries = itemsText.split('|');
                    int n = entries.size();
                    for (int i = 0; i < n; i++) {
                        Text e = (Text) entries.get(i);
                        if (!GameState.isNullOrEmpty(e)) {
                            RewardEntry re = new RewardEntry();
                            re.parse(e);
                            this.items.add(re);
                            // flag is reset to false after parse, so parse's own setting of it
                            // does not carry over.
                            re.flag = false;
                        }
                    }
                }
                key.value = "itemsHad";
                if (shop.has(key)) {
                    // Rebuilt the same way as items, from the itemsHad text.
                    this.itemsHad.clear();
                    Text itemsText = shop.getText(key);
                    ObjectList entries = itemsText.split('|');
                    int n = entries.size();
                    for (int i = 0; i < n; i++) {
                        Text e = (Text) entries.get(i);
                        if (!GameState.isNullOrEmpty(e)) {
                            RewardEntry re = new RewardEntry();
                            re.parse(e);
                            this.itemsHad.add(re);
                            re.flag = false;
                        }
                    }
                }
            }
        }
        key.value = "myGate";
        if (json.has(key)) {
            JsonObject gate = json.getObject(key);
            if (gate != null) {
                key.value = "times";
                if (gate.has(key)) {
                    this.gateTimes = gate.getInt(key);
                }
                key.value = "DunId";
                if (gate.has(key)) {
                    this.dunId = gate.getInt(key);
                }
            }
        }
        // Runs on every loadState call, whether or not the shop or gate sections were present.
        this.loadVenationList(json);
    }

    /**
     * Unlike the other lists, dragons is not cleared. Dragons in the reply are created or updated,
     * and dragons missing from it keep their earlier values.
     */
    public final void loadVenationList(JsonObject json) {
        Text key = new Text();
        key.value = "myVenation";
        if (json.has(key)) {
            JsonArray myVenation = json.getArray(key);
            if (myVenation != null) {
                int count = myVenation.items.size();
                for (int i = 0; i < count; i++) {
                    JsonObject elem = myVenation.getObject(i);
                    if (elem == null) {
                        continue;
                    }
                    key.value = "mypId";
                    // The key is read once elem is known to be non-null; null elements are
                    // skipped.
                    Text petKey = elem.getText(key);
                    // The mypId text is the lookup key. A dragon seen for the first time starts
                    // with every stat at zero, and only the fields present in elem are then filled
                    // in.
                    DragonStats d = (DragonStats) this.dragons.getViewByKey(petKey);
                    if (d == null) {
                        d = new DragonStats();
                        this.dragons.add(d, petKey);
                    }
                    if (elem != null) {
                        Text k = new Text();
                        k.value = "mypId";
                        // ownedId is parsed as an int from the same mypId value that served above
                        // as the text key.
                        if (elem.has(k)) {
                            d.ownedId = elem.getInt(k);
                        }
                        k.value = "vId";
                        if (elem.has(k)) {
                            d.dragonTypeId = elem.getInt(k);
                        }
                        k.value = "vBeiDongId";
                        if (elem.has(k)) {
                            // A missing vBeiDongId leaves passiveId at 0 on a new entry until
                            // getOrCreateDragon raises it to 1001.
                            d.passiveId = elem.getInt(k);
                        }
                        k.value = "HP";
                        if (elem.has(k)) {
                            d.hitPoints = elem.getInt(k);
                        }
                        k.value = "WuLi";
                        if (elem.has(k)) {
                            d.physicalAttack = elem.getInt(k);
                        }
                        k.value = "JueJi";
                        if (elem.has(k)) {
                            d.ultimateAttack = elem.getInt(k);
                        }
                        k.value = "FaShu";
                        if (elem.has(k)) {
                            d.magicAttack = elem.getInt(k);
                        }
                        k.value = "PG";
                        if (elem.has(k)) {
                            d.physicalHit = elem.getInt(k);
                        }
                        k.value = "FG";
                        if (elem.has(k)) {
                            d.magicHit = elem.getInt(k);
                        }
                        k.value = "JG";
                        if (elem.has(k)) {
                            d.ultimateHit = elem.getInt(k);
                        }
                        k.value = "PF";
                        if (elem.has(k)) {
                            d.physicalPenetration = elem.getInt(k);
                        }
                        k.value = "FF";
                        if (elem.has(k)) {
                            d.magicPenetration = elem.getInt(k);
                        }
                        k.value = "JF";
                        if (elem.has(k)) {
                            d.ultimatePenetration = elem.getInt(k);
                        }
                        k.value = "GeDang";
                        if (elem.has(k)) {
                            d.block = elem.getInt(k);
                        }
                        k.value = "MingZhong";
                        if (elem.has(k)) {
                            d.accuracy = elem.getInt(k);
                        }
                        k.value = "ShanBi";
                        if (elem.has(k)) {
                            d.evasion = elem.getInt(k);
                        }
                        k.value = "BaoJi";
                        if (elem.has(k)) {
                            d.critical = elem.getInt(k);
                        }
                        k.value = "PoJi";
                        if (elem.has(k)) {
                            d.criticalBreak = elem.getInt(k);
                        }
                        k.value = "RenXing";
                        if (elem.has(k)) {
                            d.resilience = elem.getInt(k);
                        }
                        k.value = "BiSha";
                        if (elem.has(k)) {
                            d.instantKill = elem.getInt(k);
                        }
                        k.value = "JueZhaoId";
                        if (elem.has(k)) {
                            d.ultimateSkillId = elem.getInt(k);
                        }
                        k.value = "BeiDong1";
                        if (elem.has(k)) {
                            d.passive1 = elem.getInt(k);
                        }
                        k.value = "BeiDong2";
                        if (elem.has(k)) {
                            d.passive2 = elem.getInt(k);
                        }
                        k.value = "BeiDong3";
                        if (elem.has(k)) {
                            d.passive3 = elem.getInt(k);
                        }
                        k.value = "BeiDong4";
                        if (elem.has(k)) {
                            d.passive4 = elem.getInt(k);
                        }
                    }
                }
            }
        }
    }
}

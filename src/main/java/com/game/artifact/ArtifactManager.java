/*
 * Keeps the artifact collection and the artifact configuration. loadConfig parses prices, level
 * requirements, per-level stat rows and forge recipes from one JSON object. load merges artifact
 * records into a ViewStack keyed by ownArtifactId. getArtifactsByState selects artifacts by pId
 * and fills their stat fields from the level table through getArtifactField and setArtifactField,
 * so loadConfig has to run before it and before getColorForLevel. Property ids 50051 to 50064 tie
 * the two switches together: each id names one ArtifactLevel column and one Artifact field.
 */
package com.game.artifact;

import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.stack.ViewStack;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.village.data.ArtifactLevel;

public final class ArtifactManager extends Actor {
    /**
     * Read from unlockFBPrice; stuffPrice, yueLiPrice, refreshPrice and safePrice below come from
     * their matching FBPrice keys in loadConfig.
     */
    public int unlockPrice;
    public int stuffPrice;
    public int yueLiPrice;
    public int refreshPrice;
    public int safePrice;
    /**
     * The three price and count tiers are taken, in order, from entries 0, 1 and 2 of the
     * 900FBPrice array, using its FBPrice and num keys.
     */
    public int fbPrice0;
    public int count0;
    public int fbPrice1;
    public int count1;
    public int fbPrice2;
    public int count2;
    /**
     * Holds ForgeRecipe objects, and is cleared and rebuilt on each loadConfig call.
     */
    public ObjectList forgeList = null;
    /**
     * Integers parsed from the pipe-separated needLevel string; needPetLevels below is filled the
     * same way from needPetLevel. loadConfig appends to both lists without clearing them.
     */
    public IntList2 needLevels;
    public IntList2 needPetLevels;
    /**
     * ArtifactLevel rows keyed by the text of their aLevel; getLevelConfig, getColorForLevel and
     * getArtifactField all look rows up here.
     */
    public RenderContext levelTable = null;
    public boolean dirty;
    public int pendingCount;
    public Artifact current;
    /**
     * Artifacts keyed by the text of ownArtifactId; load uses that key to reload an existing entry
     * instead of adding a second one.
     */
    public ViewStack artifacts = null;
    // The last upgrade reply: whether the level rose, and 0 = the artifact updated, 1 = removed.
    public boolean leveledUp;
    public int resultType;

    public ArtifactManager() {
        this.forgeList = new ObjectList();
        this.levelTable = new RenderContext();
        this.artifacts = new ViewStack();
        this.needLevels = new IntList2();
        this.needPetLevels = new IntList2();
    }

    /**
     * Writes value into the Artifact field that the property id selects; an id outside 50051 to
     * 50064 changes nothing. For example, 50057 sets tier, which is what getCritDamageBonus
     * returns.
     */
    private static void setArtifactField(Artifact artifact, int propertyId, int value) {
        switch (propertyId) {
            case 50051: artifact.attack = value; break;
            case 50052: artifact.speed = value; break;
            case 50053: artifact.price = value; break;
            case 50054: artifact.dodge = value; break;
            case 50055: artifact.defense = value; break;
            case 50056: artifact.crit = value; break;
            case 50057: artifact.tier = value; break;
            case 50058: artifact.resist = value; break;
            case 50059: artifact.extra = value; break;
            case 50060: artifact.rate = value; break;
            case 50061: artifact.cost = value; break;
            case 50062: artifact.luck = value; break;
            case 50063: artifact.bonus = value; break;
            case 50064: artifact.range = value; break;
        }
    }

    /**
     * Reads the column of the level's config row that the property id selects, matching
     * setArtifactField case for case (50057 reads hp, which ends up in tier). A negative level or
     * an unknown id gives 0. For any other level the row must exist when the id matches, because
     * the row is read without a null check.
     */
    private int getArtifactField(int propertyId, int level) {
        int value = 0;
        if (level >= 0) {
            ArtifactLevel levelData = this.getLevelConfig(level);
            switch (propertyId) {
                case 50051: value = levelData.pg; break;
                case 50052: value = levelData.pf; break;
                case 50053: value = levelData.fg; break;
                case 50054: value = levelData.ff; break;
                case 50055: value = levelData.jg; break;
                case 50056: value = levelData.jf; break;
                case 50057: value = levelData.hp; break;
                case 50058: value = levelData.bj; break;
                case 50059: value = levelData.mz; break;
                case 50060: value = levelData.pj; break;
                case 50061: value = levelData.bs; break;
                case 50062: value = levelData.rx; break;
                case 50063: value = levelData.sb; break;
                case 50064: value = levelData.gd; break;
            }
        }
        return value;
    }

    /**
     * Counts artifacts whose pId is 0, which gives the same result as countByState(0).
     */
    public final int count() {
        int total = this.artifacts.views.size();
        int count = 0;
        for (int i = 0; i < total; i++) {
            Artifact item = (Artifact) this.artifacts.getView(i);
            if (item.pId == 0) count++;
        }
        return count;
    }

    /**
     * Searches linearly on ownArtifactId, not artifactId, and returns the first match or null.
     */
    public final Artifact find(int artifactId) {
        int size = this.artifacts.views.size();
        for (int i = 0; i < size; i++) {
            Artifact art = (Artifact) this.artifacts.getView(i);
            if (art.ownArtifactId == artifactId) return art;
        }
        return null;
    }

    /**
     * Puts a plus sign before the level's value for the property, so a value of 12 gives "+12". A
     * negative level or an unknown id formats a value of 0.
     */
    public final Text buildPriceText(int propertyId, int level) {
        int value = this.getArtifactField(propertyId, level);
        return new Text("+").append(Text.valueOf(value));
    }

    public final void add(Artifact artifact) {
        // This is the same key that load later looks up to detect an artifact it already holds.
        Text key = Text.valueOf(artifact.ownArtifactId);
        this.artifacts.add(artifact, key);
    }

    /**
     * Merges an array of artifact records. If a record's myArtifactsId is already a key, that
     * artifact is reloaded in place; otherwise a new Artifact is built and added. A null array
     * does nothing, and every path returns true.
     */
    public final boolean load(JsonArray data) {
        if (data == null || data == null) return true;

        Text sharedKey = new Text();
        int count = data.items.size();
        for (int i = 0; i < count; i++) {
            JsonObject node = data.getObject(i);
            // The key's value is reset before each lookup because the next line replaces sharedKey
            // with the Text read from the record.
            sharedKey.value = "myArtifactsId";
            sharedKey = node.getText(sharedKey);
            Artifact existing = (Artifact) this.artifacts.getViewByKey(sharedKey);
            if (existing == null) {
                Artifact art = new Artifact();
                art.loadFrom(node);
                this.add(art);
            } else {
                existing.loadFrom(node);
            }
        }
        return true;
    }

    /**
     * Parses the whole configuration in a fixed order: prices, the two requirement lists, the
     * three 900FBPrice tiers, the per-level table, then forge recipes. The 900FBPrice array is
     * read at indexes 0 to 2, and non-numeric list entries make Integer.parseInt throw
     * NumberFormatException.
     */
    public final boolean loadConfig(JsonObject data) {
        // Prices
        Text key = new Text("unlockFBPrice");
        this.unlockPrice = data.getInt(key);

        // Need levels
        key = new Text("needLevel");
        Text raw = data.getText(key);
        // For example, "10|20|30" appends 10, 20 and 30 to needLevels in that order.
        ObjectList list = raw.split('|');
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Text entry = (Text) list.get(i);
            int val = Integer.parseInt(entry.value);
            this.needLevels.add(val);
        }

        // Need pet levels
        key = new Text("needPetLevel");
        raw = data.getText(key);
        list = raw.split('|');
        len = list.size();
        for (int i = 0; i < len; i++) {
            Text entry = (Text) list.get(i);
            int val = Integer.parseInt(entry.value);
            this.needPetLevels.add(val);
        }

        // Prices
        key = new Text("StuffFBPrice");
        this.stuffPrice = data.getInt(key);
        key = new Text("YueLiFBPrice");
        this.yueLiPrice = data.getInt(key);
        key = new Text("refreshFBPrice");
        this.refreshPrice = data.getInt(key);
        key = new Text("safeFBPrice");
        this.safePrice = data.getInt(key);

        key = new Text("900FBPrice");
        JsonArray arr = data.getArray(key);
        JsonObject entry = arr.getObject(0);
        key = new Text("FBPrice");
        this.fbPrice0 = entry.getInt(key);
        key = new Text("num");
        this.count0 = entry.getInt(key);

        entry = arr.getObject(1);
        key = new Text("FBPrice");
        this.fbPrice1 = entry.getInt(key);
        key = new Text("num");
        this.count1 = entry.getInt(key);

        entry = arr.getObject(2);
        key = new Text("FBPrice");
        this.fbPrice2 = entry.getInt(key);
        key = new Text("num");
        this.count2 = entry.getInt(key);

        // Level data
        key = new Text("Level");
        arr = data.getArray(key);
        int levelCount = arr.items.size();
        for (int i = 0; i < levelCount; i++) {
            entry = arr.getObject(i);
            ArtifactLevel level = new ArtifactLevel();

            key = new Text("aLevel");
            level.aLevel = entry.getInt(key);

            key = new Text("chances");
            level.chances = entry.getInt(key);

            key = new Text("gold");
            level.gold = entry.getInt(key);

            key = new Text("YueLi");
            level.yueLi = entry.getInt(key);

            key = new Text("punish");
            level.punish = entry.getInt(key);

            key = new Text("resolve");
            level.resolve = entry.getInt(key);

            key = new Text("color");
            level.color = entry.getInt(key);

            // Stuff (parsed semicolon-separated, pipe for pairs)
            key = new Text("stuff");
            raw = entry.getText(key);
            ObjectList stuffList = raw.split(';');
            int stuffCount = stuffList.size();
            for (int j = 0; j < stuffCount; j++) {
                Text pair = (Text) stuffList.get(j);
                ObjectList parts = pair.split('|');
                // Pieces that split into fewer than two parts are skipped, so "101|2;102|5" yields
                // the entries (101,2) and (102,5).
                if (parts.size() > 1) {
                    AttributeEntry attrEntry = new AttributeEntry();
                    attrEntry.attrId = Integer.parseInt(((Text) parts.get(0)).value);
                    attrEntry.attrValue = Integer.parseInt(((Text) parts.get(1)).value);
                    level.stuff.add(attrEntry);
                }
            }

            key = new Text("HP");
            level.hp = entry.getInt(key);
            key = new Text("PG");
            level.pg = entry.getInt(key);
            key = new Text("PF");
            level.pf = entry.getInt(key);
            key = new Text("JG");
            level.jg = entry.getInt(key);
            key = new Text("JF");
            level.jf = entry.getInt(key);
            key = new Text("FG");
            level.fg = entry.getInt(key);
            key = new Text("FF");
            level.ff = entry.getInt(key);
            key = new Text("BJ");
            level.bj = entry.getInt(key);
            key = new Text("RX");
            level.rx = entry.getInt(key);
            key = new Text("GD");
            level.gd = entry.getInt(key);
            key = new Text("PJ");
            level.pj = entry.getInt(key);
            key = new Text("MZ");
            level.mz = entry.getInt(key);
            key = new Text("BS");
            level.bs = entry.getInt(key);
            key = new Text("SB");
            level.sb = entry.getInt(key);

            // Rows are stored under the text of aLevel, so getLevelConfig(n) finds the row whose
            // aLevel is n, whatever its position in the array.
            Text levelKey = Text.valueOf(level.aLevel);
            this.levelTable.put(levelKey, level);
        }

        // Forge recipes
        key = new Text("Forge");
        arr = data.getArray(key);
        // Clearing first means a reload replaces the recipes instead of adding to them.
        this.forgeList.clear();
        int forgeCount = arr.items.size();
        for (int i = 0; i < forgeCount; i++) {
            entry = arr.getObject(i);
            ForgeRecipe recipe = new ForgeRecipe();

            key = new Text("id");
            recipe.forgeId = entry.getInt(key);

            key = new Text("stuff");
            raw = entry.getText(key);
            ObjectList parts = raw.split(';');
            int partCount = parts.size();
            for (int j = 0; j < partCount; j++) {
                Text pair = (Text) parts.get(j);
                ObjectList vals = pair.split('|');
                Text idStr = (Text) vals.get(0);
                Text countStr = (Text) vals.get(1);

                // The first pair only supplies forgeLevel, from its second value, and its id is
                // ignored; every later pair becomes a material. For example, "0|3;201|2;305|1"
                // gives forgeLevel 3 and the materials (201,2) and (305,1). Unlike the level stuff
                // loop, each piece here is read as having two parts.
                switch (j) {
                    case 0:
                        recipe.forgeLevel = Integer.parseInt(countStr.value);
                        break;
                    default: {
                        AttributeEntry attrEntry = new AttributeEntry();
                        attrEntry.attrId = Integer.parseInt(idStr.value);
                        attrEntry.attrValue = Integer.parseInt(countStr.value);
                        recipe.materials.add(attrEntry);
                        break;
                    }
                }
            }

            key = new Text("hole1");
            // Each hole's stone list replaces the empty list made by the ForgeRecipe constructor.
            recipe.hole1Stones = entry.getText(key).split(';');
            key = new Text("hole2");
            recipe.hole2Stones = entry.getText(key).split(';');
            key = new Text("hole3");
            recipe.hole3Stones = entry.getText(key).split(';');

            this.forgeList.add(recipe);
        }
        return true;
    }

    public final ArtifactLevel getLevelConfig(int levelId) {
        // Uses the same text form of the level that loadConfig used as the levelTable key.
        Text key = Text.valueOf(levelId);
        return (ArtifactLevel) this.levelTable.get(key);
    }

    public final void remove(Artifact artifact) {
        this.artifacts.remove(artifact);
    }

    /**
     * Maps the level's colour code 1 to 6 to a fixed colour value with full alpha, and any other
     * code to 0xFFFFFFFF. The level must be in levelTable, because its row is read directly.
     */
    public final int getColorForLevel(int level) {
        Text key = Text.valueOf(level);
        ArtifactLevel levelData = (ArtifactLevel) this.levelTable.get(key);
        switch (levelData.color) {
            case 1: return 0xFF00B208;
            case 2: return 0xFF0067C6;
            case 3: return 0xFFFA06B2;
            case 4: return 0xFFFF8000;
            case 5: return 0xFFE24A08;
            case 6: return 0xFFFF0000;
        }
        return 0xFFFFFFFF;
    }

    /**
     * Collects artifacts whose pId equals stateIndex into a new map keyed by the text of
     * ownArtifactId. Before adding each one, it rewrites the stat fields named by aId, bId and cId
     * with values for the artifact's current level, so the stored Artifact objects change as a
     * side effect. Stat fields not named by those ids keep their earlier values.
     */
    public final RenderContext getArtifactsByState(int stateIndex) {
        RenderContext ctx = new RenderContext();
        int size = this.artifacts.views.size();
        for (int i = 0; i < size; i++) {
            Artifact art = (Artifact) this.artifacts.getView(i);
            if (art.pId == stateIndex) {
                int level = art.getLevel();
                // For example, an artifact at level 3 with aId 50051 gets its attack set to the pg
                // value of level row 3.
                int val = this.getArtifactField(art.aId, level);
                setArtifactField(art, art.aId, val);
                val = this.getArtifactField(art.bId, level);
                setArtifactField(art, art.bId, val);
                val = this.getArtifactField(art.cId, level);
                setArtifactField(art, art.cId, val);
                Text key = Text.valueOf(art.ownArtifactId);
                ctx.put(key, art);
            }
        }
        return ctx;
    }

    /**
     * Applies the same pId test as getArtifactsByState but only counts, leaving the stat fields
     * untouched.
     */
    public final int countByState(int stateIndex) {
        int total = this.artifacts.views.size();
        int count = 0;
        for (int i = 0; i < total; i++) {
            Artifact item = (Artifact) this.artifacts.getView(i);
            if (item.pId == stateIndex) count++;
        }
        return count;
    }
}

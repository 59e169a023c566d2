/*
 * Holds the skill system's static configuration, parsed by loadRoleSkills, and the player's own
 * skill state, parsed by loadMyRoleSkills, plus static helpers that arrange slot lists for
 * display. loadRoleSkills must run first. loadMyRoleSkills looks up each rkId in roleSkillEntries
 * and reads level thresholds through GameState's skillData, and SkillSlot.setIndex resolves skill
 * ids through that same instance. Slots are built from skill-and-level tokens turned into a flat
 * index. markSlotStates groups them per skill and raises complete variant sets to tier 3.
 */
package app.skill;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class SkillData extends Actor {
    public int poolNum;
    public Text key;
    public int times;
    public boolean isGuide;
    public int status;
    public int energy;
    /**
     * Skill definitions keyed by the decimal text of their skill id.
     */
    public ViewStack skillInfos = null;
    public ObjectList discardSlots = null;
    /**
     * One SkillEntry per SkillInfo under the same key, carrying the player's level and experience.
     */
    public ViewStack roleSkillEntries = null;
    /**
     * Experience thresholds keyed by level text, each a HeatList whose value is the threshold.
     */
    public ViewStack lvExpEntries = null;
    public ObjectList poolSlots = null;
    public ObjectList extraSlots = null;
    public ObjectList holdSlots = null;
    public ObjectList newSlots = null;
    /**
     * Rig levels keyed by the "num" text of each RigLv entry.
     */
    public ViewStack rigLvEntries = null;
    public ObjectList spareSlots = null;
    /**
     * Holds the raw Text tokens of the comma-separated HDLindex field; they are not parsed into
     * numbers.
     */
    public ObjectList hdlIndexes = null;
    public int buyTimes;
    public int buyHdlTimes;
    public int holdNum;
    public ObjectList reserveSlots = null;
    // The shard screen's working lists: bufferB queues the new slots still to place (first is
    // the current one), bufferC holds the slots in the hand row (at most holdNum).
    public ObjectList bufferB = new ObjectList();
    public ObjectList bufferC = new ObjectList();
    public int previewFbPrice;
    public int buyTimesFbPrice;
    public int buyTimesFbPriceSpan;
    public int buyTimesCount;
    public int buyHdlFbPrice;
    public int buyHdlFbPriceSpan;
    public int energyMax;

    /**
     * All lists start empty, so the loaders can call clear and add on them straight away.
     */
    public SkillData() {
        skillInfos = new ViewStack();
        roleSkillEntries = new ViewStack();
        lvExpEntries = new ViewStack();
        rigLvEntries = new ViewStack();
        reserveSlots = new ObjectList();
        extraSlots = new ObjectList();
        spareSlots = new ObjectList();
        discardSlots = new ObjectList();
        newSlots = new ObjectList();
        holdSlots = new ObjectList();
        poolSlots = new ObjectList();
        hdlIndexes = new ObjectList();
        key = new Text("ListMyBeastlordSkill");
    }

    public ObjectList copyRoleSkills() {
        ObjectList list = new ObjectList();
        list.addAll(roleSkillEntries.views);
        return list;
    }

    /**
     * Keys are the decimal text of the id, as written by loadRoleSkills, so 9503 is looked up
     * under "9503".
     */
    public SkillInfo getSkillInfo(int skillId) {
        Text key = Text.valueOf(skillId);
        SkillInfo info = (SkillInfo) skillInfos.getViewByKey(key);
        return info;
    }

    /**
     * Every path returns false. A null json, or a missing or null myRoleSkill array, ends the
     * method, and the optional myRoleSkillGM block is applied before that array. Fields absent
     * from the JSON keep their previous values.
     */
    public boolean loadMyRoleSkills(JsonObject json) {
        if (json == null) {
            return false;
        }
        Text listName = new Text("myRoleSkillGM");
        boolean hasCfg = json.has(listName);
        if (hasCfg) {
            JsonObject cfg = json.getObject(listName);
            if (cfg != null) {
                Text fieldKey = listName;
                // The Text built for the block name is reused as the lookup key for every field,
                // so listName changes along with it.
                fieldKey.value = "isGuide";
                boolean hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    int guideVal = cfg.getInt(fieldKey);
                    // A value of 1 sets isGuide and any other value clears it; an absent field
                    // leaves it unchanged.
                    if (guideVal == 1) {
                        isGuide = true;
                    } else {
                        isGuide = false;
                    }
                }

                fieldKey.value = "poolNum";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    poolNum = cfg.getInt(fieldKey);
                }

                // slot lists are "skillId_level" entries separated by commas
                fieldKey.value = "pool";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    // A present key clears the list even when its value is empty, while an absent
                    // key keeps the old list.
                    poolSlots.clear();
                    Text poolStr = cfg.getText(fieldKey);
                    if (!GameState.isNullOrEmpty(poolStr)) {
                        ObjectList poolList = poolStr.split(',');
                        int toks = poolList.size();
                        for (int i = 0; i < toks; i++) {
                            Text entry = (Text) poolList.get(i);
                            ObjectList pair = entry.split('_');
                            Text skillToken = (Text) pair.get(0);
                            Text levelToken = (Text) pair.get(1);
                            // A non-numeric token makes Integer.parseInt throw
                            // NumberFormatException, which ends the load and leaves the later
                            // fields unread.
                            int skillId = Integer.parseInt(skillToken.value);
                            int level = Integer.parseInt(levelToken.value);
                            // Levels 1 to 3 become variants 0 to 2. Example: "9503_2" gives (9503
                            // - 9501) * 3 + 2 - 1 = 7, which setIndex turns back into skill 9503,
                            // variant 1.
                            int flatIdx = (skillId - 9501) * 3 + level - 1;
                            SkillSlot slot = new SkillSlot();
                            slot.setIndex(flatIdx);
                            poolSlots.add(slot);
                        }
                    }
                }

                // The hold, new and discard fields are parsed exactly like pool, each into its own
                // list.
                fieldKey.value = "hold";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    holdSlots.clear();
                    Text holdStr = cfg.getText(fieldKey);
                    if (!GameState.isNullOrEmpty(holdStr)) {
                        ObjectList holdList = holdStr.split(',');
                        int toks = holdList.size();
                        for (int i = 0; i < toks; i++) {
                            Text entry = (Text) holdList.get(i);
                            ObjectList pair = entry.split('_');
                            Text skillToken = (Text) pair.get(0);
                            Text levelToken = (Text) pair.get(1);
                            int skillId = Integer.parseInt(skillToken.value);
                            int level = Integer.parseInt(levelToken.value);
                            int flatIdx = (skillId - 9501) * 3 + level - 1;
                            SkillSlot slot = new SkillSlot();
                            slot.setIndex(flatIdx);
                            holdSlots.add(slot);
                        }
                    }
                }

                fieldKey.value = "new";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    newSlots.clear();
                    Text newStr = cfg.getText(fieldKey);
                    if (!GameState.isNullOrEmpty(newStr)) {
                        ObjectList newList = newStr.split(',');
                        int toks = newList.size();
                        for (int i = 0; i < toks; i++) {
                            Text entry = (Text) newList.get(i);
                            ObjectList pair = entry.split('_');
                            Text skillToken = (Text) pair.get(0);
                            Text levelToken = (Text) pair.get(1);
                            int skillId = Integer.parseInt(skillToken.value);
                            int level = Integer.parseInt(levelToken.value);
                            int flatIdx = (skillId - 9501) * 3 + level - 1;
                            SkillSlot slot = new SkillSlot();
                            slot.setIndex(flatIdx);
                            newSlots.add(slot);
                        }
                    }
                }

                fieldKey.value = "discard";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    discardSlots.clear();
                    Text discardStr = cfg.getText(fieldKey);
                    if (!GameState.isNullOrEmpty(discardStr)) {
                        ObjectList discardList = discardStr.split(',');
                        int toks = discardList.size();
                        for (int i = 0; i < toks; i++) {
                            Text entry = (Text) discardList.get(i);
                            ObjectList pair = entry.split('_');
                            Text skillToken = (Text) pair.get(0);
                            Text levelToken = (Text) pair.get(1);
                            int skillId = Integer.parseInt(skillToken.value);
                            int level = Integer.parseInt(levelToken.value);
                            int flatIdx = (skillId - 9501) * 3 + level - 1;
                            SkillSlot slot = new SkillSlot();
                            slot.setIndex(flatIdx);
                            discardSlots.add(slot);
                        }
                    }
                }

                fieldKey.value = "HDLindex";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    hdlIndexes.clear();
                    Text indexStr = cfg.getText(fieldKey);
                    if (!GameState.isNullOrEmpty(indexStr)) {
                        // The split result replaces the list object rather than filling the list
                        // that was just cleared.
                        hdlIndexes = indexStr.split(',');
                    }
                }

                fieldKey.value = "times";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    times = cfg.getInt(fieldKey);
                }

                fieldKey.value = "buyTimes";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    buyTimes = cfg.getInt(fieldKey);
                }

                fieldKey.value = "status";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    status = cfg.getInt(fieldKey);
                }

                fieldKey.value = "buyHDLTimes";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    buyHdlTimes = cfg.getInt(fieldKey);
                }

                fieldKey.value = "energy";
                hasGuide = cfg.has(fieldKey);
                if (hasGuide) {
                    energy = cfg.getInt(fieldKey);
                }
            }
        }

        Text rkListName = new Text("myRoleSkill");
        boolean hasList = json.has(rkListName);
        if (!hasList) {
            return false;
        }
        JsonArray rkList = json.getArray(rkListName);
        if (rkList == null) {
            return false;
        }

        int count = rkList.items.size();
        for (int i = 0; i < count; i++) {
            JsonObject rkItem = rkList.getObject(i);
            rkListName.value = "rkId";
            Text rkId = rkItem.getText(rkListName);
            // Each rkId must name a skill registered by loadRoleSkills, because the entry found
            // here is written to directly.
            SkillEntry entry = (SkillEntry) roleSkillEntries.getViewByKey(rkId);
            if (rkItem != null) {
                // Absent exp, lv or index fields leave the entry's previous values.
                Text fk = new Text();
                fk.value = "rkId";
                rkItem.has(fk);
                fk.value = "exp";
                hasList = rkItem.has(fk);
                if (hasList) {
                    entry.exp = rkItem.getInt(fk);
                }
                fk.value = "lv";
                hasList = rkItem.has(fk);
                if (hasList) {
                    entry.level = rkItem.getInt(fk);
                }
                fk.value = "index";
                hasList = rkItem.has(fk);
                if (hasList) {
                    entry.index = rkItem.getInt(fk);
                }
                // progress is measured between the thresholds of the current and the next level
                GameState gs = GameState.getInstance();
                Text levelKey = Text.valueOf(entry.level + 1);
                // Thresholds are read from the singleton's skillData rather than from this object,
                // and are keyed by level text.
                HeatList expTableEntry = (HeatList) gs.skillData.lvExpEntries.getViewByKey(levelKey);
                Text levelKey2 = Text.valueOf(entry.level);
                HeatList expTableEntry2 = (HeatList) gs.skillData.lvExpEntries.getViewByKey(levelKey2);
                // At the top level there is no next threshold, so the progress fields keep their
                // previous values; a level without a threshold of its own (level 0) starts at 0.
                if (expTableEntry != null) {
                    int base = expTableEntry2 == null ? 0 : expTableEntry2.value;
                    // Example: level 2 with exp 150, a threshold of 100 for "2" and 250 for "3"
                    // gives expInLevel 50 and expRange 150.
                    entry.expInLevel = entry.exp - base;
                    entry.expRange = expTableEntry.value - base;
                }
            }
        }
        return false;
    }

    /**
     * Every path returns false. The roleSkill array rebuilds skillInfos and adds a SkillEntry for
     * each info. The roleSkillOther object, if present, supplies level thresholds, rig levels,
     * hand size, prices and the energy cap.
     */
    public boolean loadRoleSkills(JsonObject json) {
        if (json == null) {
            return false;
        }
        Text skillListName = new Text("roleSkill");
        boolean hasSkills = json.has(skillListName);
        if (hasSkills) {
            JsonArray skillArr = json.getArray(skillListName);
            if (skillArr != null) {
                // Only skillInfos is cleared here; entries are added to roleSkillEntries once all
                // infos have been read.
                skillInfos.clear();
                int count = skillArr.items.size();
                for (int i = 0; i < count; i++) {
                    JsonObject itemObj = skillArr.getObject(i);
                    if (itemObj != null) {
                        SkillInfo info = new SkillInfo();
                        if (itemObj != null) {
                            Text fk = new Text();
                            // Absent fields keep the new SkillInfo's defaults, so an item without
                            // Id is keyed by skill id 0.
                            fk.value = "Id";
                            boolean has = itemObj.has(fk);
                            if (has) {
                                info.skillId = itemObj.getInt(fk);
                            }
                            fk.value = "cd0";
                            has = itemObj.has(fk);
                            if (has) {
                                info.cooldown0 = itemObj.getInt(fk);
                            }
                            fk.value = "cd1";
                            has = itemObj.has(fk);
                            if (has) {
                                info.cooldown1 = itemObj.getInt(fk);
                            }
                            fk.value = "desc";
                            has = itemObj.has(fk);
                            if (has) {
                                info.description = itemObj.getText(fk);
                            }
                        }
                        Text k = Text.valueOf(info.skillId);
                        skillInfos.add(info, k);
                    }
                }

                count = skillInfos.views.size();
                // Runs over every stored info, so each SkillEntry shares its SkillInfo object and
                // its key.
                for (int i = 0; i < count; i++) {
                    SkillInfo info = (SkillInfo) skillInfos.getView(i);
                    SkillEntry entry = new SkillEntry();
                    entry.info = info;
                    Text k = Text.valueOf(entry.info.skillId);
                    roleSkillEntries.add(entry, k);
                }
            }
        }

        Text otherName = new Text("roleSkillOther");
        boolean hasOther = json.has(otherName);
        // Without roleSkillOther the method stops here, after the skill lists have already been
        // updated.
        if (!hasOther) {
            return false;
        }
        JsonObject otherObj = json.getObject(otherName);
        if (otherObj == null) {
            return false;
        }

        // The roleSkillOther Text is reused as the field key from here on.
        Text fieldKey = otherName;
        fieldKey.value = "LvExp";
        boolean has = otherObj.has(fieldKey);
        if (has) {
            JsonObject lvObj = otherObj.getObject(fieldKey);
            if (lvObj != null) {
                lvExpEntries.clear();
                // Each key of LvExp is a level written as text, and its value is that level's
                // threshold.
                ObjectList keys = lvObj.keys();
                int keyCount = keys.size();
                for (int i = 0; i < keyCount; i++) {
                    // the lookup key is reused for the fields read below
                    fieldKey = (Text) keys.get(i);
                    HeatList entry = new HeatList();
                    entry.value = lvObj.getInt(fieldKey);
                    lvExpEntries.add(entry, fieldKey);
                }
            }
        }

        fieldKey.value = "RigLv";
        has = otherObj.has(fieldKey);
        if (has) {
            JsonArray rigLvArr = otherObj.getArray(fieldKey);
            if (rigLvArr != null) {
                rigLvEntries.clear();
                int rigCount = rigLvArr.items.size();
                for (int i = 0; i < rigCount; i++) {
                    JsonObject rigObj = rigLvArr.getObject(i);
                    // "num" supplies the key and "lv" the value of each rig entry.
                    fieldKey.value = "num";
                    Text rigNum = rigObj.getText(fieldKey);
                    fieldKey.value = "lv";
                    HeatList entry = new HeatList();
                    entry.value = rigObj.getInt(fieldKey);
                    rigLvEntries.add(entry, rigNum);
                }
            }
        }

        fieldKey.value = "HoldNum";
        has = otherObj.has(fieldKey);
        if (has) {
            holdNum = otherObj.getInt(fieldKey);
        }

        fieldKey.value = "PreviewFBPrice";
        has = otherObj.has(fieldKey);
        if (has) {
            previewFbPrice = otherObj.getInt(fieldKey);
        }

        fieldKey.value = "BuyTimes";
        has = otherObj.has(fieldKey);
        if (has) {
            JsonObject buyTimesObj = otherObj.getObject(fieldKey);
            if (buyTimesObj != null) {
                fieldKey.value = "FBPrice";
                buyTimesFbPrice = buyTimesObj.getInt(fieldKey);
                fieldKey.value = "FBPriceSpan";
                buyTimesFbPriceSpan = buyTimesObj.getInt(fieldKey);
                fieldKey.value = "Times";
                buyTimesCount = buyTimesObj.getInt(fieldKey);
            }
        }

        fieldKey.value = "BuyHDL";
        has = otherObj.has(fieldKey);
        if (has) {
            JsonObject buyHdlObj = otherObj.getObject(fieldKey);
            if (buyHdlObj != null) {
                fieldKey.value = "FBPrice";
                buyHdlFbPrice = buyHdlObj.getInt(fieldKey);
                fieldKey.value = "FBPriceSpan";
                buyHdlFbPriceSpan = buyHdlObj.getInt(fieldKey);
            }
        }

        fieldKey.value = "EnergyMax";
        has = otherObj.has(fieldKey);
        if (has) {
            energyMax = otherObj.getInt(fieldKey);
        }
        return false;
    }

    // start positions of three consecutive high-tier variants of the same skill, scanned from the end
    public static IntList findCompletableRuns(ObjectList slots) {
        IntList runs = new IntList();
        int n = slots.size();
        int i = n;
        while (true) {
            // i is decremented before the check, so positions n-1 down to 2 are examined and a
            // list of fewer than three slots yields no runs.
            int idx = --i;
            if (i < 2) {
                break;
            }
            SkillSlot cur = (SkillSlot) slots.get(idx);
            // The scan stops at the first slot without info and leaves the earlier positions
            // unchecked.
            if (cur.info == null) {
                break;
            }
            boolean curHigh = cur.isHighTier();
            if (curHigh) {
                int pi = i - 1;
                SkillSlot prev = (SkillSlot) slots.get(pi);
                boolean prevHigh = prev.isHighTier();
                if (prevHigh) {
                    // Variants must rise by one across the three slots, so with variants 0 to 2
                    // only the order 0, 1, 2 of a single skill id qualifies.
                    int expectedVariant = cur.variant - 1;
                    if (prev.variant != expectedVariant) continue;
                    if (prev.info.skillId != cur.info.skillId) {
                        continue;
                    }
                    int ppi = i - 2;
                    SkillSlot prevPrev = (SkillSlot) slots.get(ppi);
                    boolean ppHigh = prevPrev.isHighTier();
                    if (ppHigh) {
                        int expectedPrevVariant = prev.variant - 1;
                        if (prevPrev.variant != expectedPrevVariant) continue;
                        if (prevPrev.info.skillId != prev.info.skillId) {
                            continue;
                        }
                        // Starts are added from the end backward, so the list comes out in
                        // descending order.
                        runs.add(i - 2);
                    }
                }
            }
        }
        return runs;
    }

    // places each slot into the first free cell of its skill's 12-cell block, one column per variant
    public static ObjectList layoutSlots(ObjectList slots) {
        // The 192 cells hold 16 blocks of 12, enough for skill ids 9501 to 9516.
        ObjectList dstGrid = new ObjectList();
        dstGrid.setSize(192);
        int n = slots.size();
        for (int i = 0; i < n; i++) {
            SkillSlot slot = (SkillSlot) slots.get(i);
            int subIdx = slot.getIndex();
            // Example: flat index 7 is skill number 2 with variant 1, so cells 25, 28, 31 and 34
            // are tried in turn.
            int levelBase = subIdx / 3 * 12;
            int variantOffset = subIdx % 3;
            // Each variant has four rows, and a slot whose four cells are all taken is left out of
            // the grid.
            for (int row = levelBase; row < levelBase + 12; row += 3) {
                int pos = row + variantOffset;
                SkillSlot existing = (SkillSlot) dstGrid.get(pos);
                if (existing == null) {
                    dstGrid.set(pos, slot);
                    break;
                }
            }
        }
        return dstGrid;
    }

    public static ObjectList markSlotStates(ObjectList slots) {
        ObjectList dst;
        if (slots.size() > 0) {
            ObjectList grid = layoutSlots(slots);
            int n = grid.size();
            dst = new ObjectList();
            // Dropping the empty cells keeps each row's variants adjacent, so a full row reads as
            // variants 0, 1, 2 in sequence and never runs into the next row or block.
            for (int i = 0; i < n; i++) {
                SkillSlot slot = (SkillSlot) grid.get(i);
                if (slot != null) {
                    dst.add(slot);
                }
            }
            n = dst.size();
            for (int i = 0; i < n; i++) {
                SkillSlot slot = (SkillSlot) dst.get(i);
                // Every slot becomes tier 2 first, which makes each one count as high tier in the
                // run search.
                slot.tier = 2;
            }
            // Worked case: a skill holding two, two and one of its three variants fills rows
            // [0,1,2] and [0,1], so dst reads 0,1,2,0,1 and only the run at 0 is found. Each skill
            // gives as many runs as its rarest variant's count, up to four.
            IntList runs = findCompletableRuns(dst);
            n = runs.values.length;
            for (int i = 0; i < n; i++) {
                int start = runs.values[i];
                // The three slots of each run are raised to tier 3.
                for (int j = start; j < start + 3; j++) {
                    SkillSlot slot = (SkillSlot) dst.get(j);
                    slot.tier = 3;
                }
            }
        } else {
            dst = new ObjectList();
        }
        return dst;
    }
}

/*
 * Models one of the player's pets, filled from a server JSON object by readFields. Its numbers sit
 * in an eight-slot attrs list: 0 level, 1 level exp, 2 exp to level up, 3 WuLi, 4 FaShu, 5 JueJi,
 * 6 star level and 7 star exp. statusFlags holds habitat (mask 1) and formation (mask 2) bits, or
 * -1 for temp status, which hides both bits. template points at the species entry in the pet
 * catalog, found by pId. toBattleInfo copies the pet into a HeroCombatant and gathers its
 * artifacts, contract, dragon stats and gems from the game state by pet id.
 */
package app.model2;

import app.battle.hero.EquipItem;
import app.battle.hero.HeroCombatant;
import app.battle.hero.HeroDefaults;
import app.pet.team.DataUtil;
import game.contract.OwnedContract;
import app.dragon.data.DragonStats;
import m.by.tech.TechTable;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class Pet extends Actor {
    /**
     * PetSorter falls back on this value to order pets whose other keys are equal, lower first.
     */
    public int dateline;
    /**
     * Building the pet is placed in (mybId). Yield and roster code resolve it through the
     * buildings cache, and findMatchingPets compares it to a settlement's itemId.
     */
    public int battleId;
    public int petId;
    // The record of this pet in the game state's record table (0: none).
    public int recordId;
    public int cdEndTime;
    public int statusFlags;
    /**
     * Cleared together with cdEndTime by clearExpiredCd.
     */
    public int cdIsRed;
    public int succession;
    /**
     * Species entry from the pet catalog, set from pId; yield, sorting, battle info and the
     * roster's species checks all read it.
     */
    public HuntEntry template;
    public int slotIndex;
    public int starLevelCache;
    public int jueJiCache;
    public int faShuCache;
    public int inherit;
    public RenderContext artifacts = null;
    public RenderContext petGifts = null;
    public RenderContext extras = null;
    public IntList2 attrs = new IntList2();

    /**
     * Sizes attrs to its eight slots before any setter runs. It also files artifacts and petGifts
     * in extras under the hero equip and tianFu keys, so both maps can be reached through extras.
     */
    public Pet() {
        attrs.setSize(8);
        artifacts = new RenderContext();
        petGifts = new RenderContext();
        extras = new RenderContext();
        Text key1 = HeroDefaults.equipKey();
        Text key2 = HeroDefaults.tianFuKey();
        extras.put(key1, artifacts);
        extras.put(key2, petGifts);
    }

    public final int getLevel() {
        return attrs.get(0);
    }

    public final void setLevel(int v) {
        attrs.set(0, v);
    }

    /**
     * Updates only the fields whose keys are present, so a partial object leaves the other fields
     * as they were; one Text key is reused by reassigning its value.
     */
    public final void readFields(JsonObject json) {
        Text key = new Text();
        key.value = "mypId";
        if (json.has(key)) {
            petId = json.getInt(key);
        }
        key.value = "pId";
        if (json.has(key)) {
            GameState gs = GameState.getInstance();
            int tmplId = json.getInt(key);
            // pId is a species id, resolved through the roster's catalog.
            template = gs.petData.petSlots.getPetById(tmplId);
        }
        key.value = "dateline";
        if (json.has(key)) {
            dateline = json.getInt(key);
        }
        key.value = "pLevel";
        if (json.has(key)) {
            int v = json.getInt(key);
            setLevel(v);
        }
        key.value = "starLevel";
        if (json.has(key)) {
            int sl = json.getInt(key);
            // A star level of zero or below is stored as 1, matching the floor in getStarLevel.
            if (sl <= 0) sl = 1;
            setStarLevel(sl);
        }
        key.value = "pStarLevelExp";
        if (json.has(key)) {
            int v = json.getInt(key);
            attrs.set(7, v);
        }
        key.value = "WuLi";
        if (json.has(key)) {
            int v = json.getInt(key);
            setWuLi(v);
        }
        key.value = "JueJi";
        if (json.has(key)) {
            int v = json.getInt(key);
            setJueJi(v);
        }
        key.value = "FaShu";
        if (json.has(key)) {
            int v = json.getInt(key);
            setFaShu(v);
        }
        key.value = "pLevelExp";
        if (json.has(key)) {
            int v = json.getInt(key);
            setLevelExp(v);
        }
        key.value = "pUpLevelExp";
        if (json.has(key)) {
            int v = json.getInt(key);
            setUpLevelExp(v);
        }
        key.value = "pStatusHabitat";
        if (json.has(key)) {
            int raw = json.getInt(key);
            // The raw value is cut to its low 8 bits before it is compared with 0, so 256 compares
            // as 0.
            setHabitatFlag(MathUtil.notEqual((byte) raw, 0));
        }
        key.value = "pStatusFormation";
        if (json.has(key)) {
            int raw = json.getInt(key);
            setFormationFlag(MathUtil.notEqual((byte) raw, 0));
        }
        key.value = "pStatusTemp";
        if (json.has(key)) {
            int raw = json.getInt(key);
            // pStatusTemp 1 sets the -1 marker, and any other value clears only that marker, to 0.
            // Habitat and formation are read before this key, so their setters skipped while the
            // pet was temp, and a pet leaving temp in this call ends with no bits.
            if ((byte) raw == 1) statusFlags = -1;
            else if (statusFlags == -1) statusFlags = 0;
        }
        key.value = "mybId";
        if (json.has(key)) {
            battleId = json.getInt(key);
        }
        key.value = "cdEndTime";
        if (json.has(key)) {
            cdEndTime = json.getInt(key);
        }
        key.value = "cdIsRed";
        if (json.has(key)) {
            cdIsRed = json.getInt(key);
        }
        key.value = "petGift";
        if (json.has(key)) {
            JsonObject gifts = json.getObject(key);
            ObjectList keys = gifts.keys();
            int count = keys.size();
            for (int i = 0; i < count; i++) {
                // Each key under petGift names a gift slot; typeFromTag turns it into the slot
                // type that keys the item in petGifts.
                key = (Text) keys.get(i);
                JsonObject giftJson = gifts.getObject(key);
                EquipItem item = new EquipItem();
                item.load(giftJson);
                int slot = EquipItem.typeFromTag(key);
                item.slotType = slot;
                DataUtil.putData(petGifts, slot, item);
            }
        }
        key.value = "Succession";
        if (json.has(key)) {
            succession = json.getInt(key);
        }
        key.value = "Inherit";
        if (json.has(key)) {
            inherit = json.getInt(key);
        }
        // Runs after cdEndTime is read, so a cooldown that has already ended arrives cleared.
        clearExpiredCd();
    }

    public final int getLevelExp() {
        return attrs.get(1);
    }

    public final void setLevelExp(int v) {
        attrs.set(1, v);
    }

    public final void setHabitatFlag(boolean on) {
        // Ignored during temp status, so the -1 marker is never mixed with bit masks.
        if (!isTempStatus()) {
            statusFlags = MathUtil.setOrClearBits(statusFlags, on, 1);
        }
    }

    public final int getStarLevel() {
        // Star levels below 1, including an unset 0, read as 1.
        return MathUtil.max(1, attrs.get(6));
    }

    public final void setStarLevel(int v) {
        attrs.set(6, v);
    }

    public final void setFormationFlag(boolean on) {
        if (!isTempStatus()) {
            statusFlags = MathUtil.setOrClearBits(statusFlags, on, 2);
        }
    }

    public final int getUpLevelExp() {
        return attrs.get(2);
    }

    public final void setUpLevelExp(int v) {
        attrs.set(2, v);
    }

    public final int getWuLi() {
        return attrs.get(3);
    }

    public final void setWuLi(int v) {
        attrs.set(3, v);
    }

    public final int getFaShu() {
        return attrs.get(4);
    }

    public final void setFaShu(int v) {
        attrs.set(4, v);
    }

    public final int getJueJi() {
        return attrs.get(5);
    }

    public final void setJueJi(int v) {
        attrs.set(5, v);
    }

    public final HeroCombatant toBattleInfo() {
        TechTable techs = GameState.getInstance().techTable;
        GameState gs = GameState.getInstance();
        HeroCombatant info = new HeroCombatant();
        info.critExtra = getStarLevel();
        info.level = getLevel();
        info.extraFlag = petId;
        info.configId = template.id;
        info.currentHp = info.getRecord().baseHp;
        info.category = template.rank;
        info.equipCatalog = petGifts;
        info.equippedItems = new RenderContext();
        info.equippedItems.put(HeroDefaults.equipKey(), artifacts);
        info.equippedItems.put(HeroDefaults.tianFuKey(), petGifts);
        info.hpExtra = getWuLi();
        info.attackExtra = getFaShu();
        info.defenseExtra = getJueJi();
        info.skillSet = techs;
        Text key1 = new Text("artifacts");
        // A pet id of 0 is looked up as -1.
        int petId2 = this.petId;
        if (petId2 == 0) petId2 = -1;
        // Artifacts, contract, dragon stats and gems are all looked up by this mapped id.
        RenderContext artCtx = gs.artifacts.getArtifactsByState(petId2);
        info.equippedItems.put(key1, artCtx);
        Text key2 = new Text("ContractInfo");
        OwnedContract contract = gs.contracts.findOwnedContract(petId2);
        if (contract != null) {
            RenderContext cctx = new RenderContext();
            cctx.put(key2, contract);
            info.equippedItems.put(key2, cctx);
        }
        Text key3 = new Text("CyteRex");
        // Dragon stats are keyed by the id as text. When present, their physical, magic and
        // ultimate attack add to the WuLi, FaShu and JueJi extras; for example, WuLi 100 with
        // physicalAttack 20 gives hpExtra 120.
        DragonStats stats = (DragonStats) gs.dragonData.dragons.getViewByKey(Text.valueOf(petId2));
        if (stats != null) {
            RenderContext sctx = new RenderContext();
            sctx.put(key3, stats);
            info.equippedItems.put(key3, sctx);
            info.hpExtra += stats.physicalAttack;
            info.attackExtra += stats.magicAttack;
            info.defenseExtra += stats.ultimateAttack;
        }
        RenderContext gctx = gs.gems.bag.gemsOfType(petId2);
        Text key0 = new Text("gems");
        info.equippedItems.put(key0, gctx);
        // Called last, once every extra and equipment map is in place.
        info.refreshAttack();
        return info;
    }

    public final boolean isHabitat() {
        // A temp-status pet reports neither habitat nor formation, whatever its other bits.
        if (isTempStatus()) return false;
        return MathUtil.hasBits(statusFlags, 1);
    }

    public final boolean isFormation() {
        if (isTempStatus()) return false;
        return MathUtil.hasBits(statusFlags, 2);
    }

    public final boolean isTempStatus() {
        return statusFlags == -1;
    }

    public final void clearExpiredCd() {
        int now = GameState.getInstance().clock.now();
        // Any end time up to the current clock, including 0, is reset along with cdIsRed.
        if (cdEndTime <= now) {
            cdEndTime = 0;
            cdIsRed = 0;
        }
    }

    public final boolean hasGems() {
        GameState gs = GameState.getInstance();
        // True when the gem bag holds any entry for this pet's id.
        RenderContext list = gs.gems.bag.gemsOfType(petId);
        return list.map.size() > 0;
    }

    // A pet bound by a contract cannot be sent off.
    public final boolean hasContract() {
        GameState gs = GameState.getInstance();
        return gs.contracts.findOwnedContract(petId) != null;
    }
}

package game.gem;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.stack.ViewSorter;

/**
 * The player's gems, together with the definition and level tables used to look them up.
 */
public final class GemInventory extends Actor {
    public GemBag bag = new GemBag();
    public int count;
    public RenderContext typeMap = null;
    public RenderContext levelMap = null;

    public GemInventory() {
        // Only typeMap is created here; levelMap stays null until something else assigns it, so
        // findLevelTable depends on that.
        typeMap = new RenderContext();
    }

    // Level table lookup
    public final IntList findLevelTable(int gemLevel) {
        return (IntList)DataUtil.getData(levelMap, gemLevel);
    }

    // Gem definition lookup
    public final GemDefinition getDefinition(int gemId) {
        return (GemDefinition)DataUtil.getData(typeMap, gemId);
    }

    // Colour code text "`cRRGGBB" for the given colour index
    public static Text gemColor(int colorIdx) {
        var t = new Text();
        switch (colorIdx) {
            case 1: t = t.append("`c30e304"); break;  // green
            case 2: t = t.append("`c00aeef"); break;  // cyan
            case 3: t = t.append("`cff00ff"); break;  // magenta
            case 4: t = t.append("`cfff100"); break;  // yellow
            case 5: t = t.append("`cfff100"); break;  // yellow
            case 6: t = t.append("`cfff100"); break;  // yellow
            default: break;
        }
        return t;
    }

    // Gathers all gems from the bag slots, the game state and the bag overflow
    public final ObjectList collectGems() {
        var result = new ObjectList();
        // bag slots
        int slotCount = this.bag.slots.size();
        for (int i = 0; i < slotCount; i++) {
            var gem = (Gem) this.bag.slots.get(i);
            if (gem != null) {
                result.add(gem);
            }
        }
        // gems held in the game state
        var S = GameState.getInstance();
        var gs = S.gemSlots;
        int sharedCount = gs.slots.size();
        for (int j = 0; j < sharedCount; j++) {
            var gem = (Gem) gs.slots.get(j);
            if (gem != null) {
                result.add(gem);
            }
        }
        // bag overflow
        int overflowCount = this.bag.overflow.size();
        for (int j = 0; j < overflowCount; j++) {
            var gem = (Gem) this.bag.overflow.get(j);
            if (gem != null) {
                result.add(gem);
            }
        }
        return result;
    }

    // forward to bag.insertGem
    public final void addGem(Gem gem) {
        this.bag.insertGem(gem);
    }

    // Loads saved gems: unowned gems fill the slots, the rest go to overflow; slots are then sorted
    public final void loadGems(JsonArray arr) {
        var bag = this.bag;
        var S = GameState.getInstance();
        int capacity = S.gems.count;
        bag.slots.setSize(capacity);
        int count = arr.items.size();
        int slotIdx = 0;
        for (int i = 0; i < count; i++) {
            var obj = arr.getObject(i);
            var gem = new Gem();
            gem.readSave(obj);
            int ownerId = gem.ownerId;
            if (ownerId == 0) {
                bag.slots.set(slotIdx, gem);
                slotIdx++;
            } else {
                bag.overflow.add(gem);
            }
        }
        // sort gems
        var cmp = new GemOrder();
        ViewSorter.sort(bag.slots, cmp, false);
    }

    /**
     * Loads the gem table (the seed Gem): one row per gem id, under its id, with the fields of
     * GemDefinition under their own names; a missing field is 0. A null table keeps the rows.
     */
    public final void loadDefinitions(JsonObject table) {
        if (table == null) {
            return;
        }
        ObjectList ids = table.keys();
        for (int i = 0; i < ids.size(); i++) {
            Text id = (Text) ids.get(i);
            JsonObject row = table.getObject(id);
            GemDefinition def = new GemDefinition();
            def.id = Integer.parseInt(id.value);
            def.level = intOf(row, "level");
            def.quality = intOf(row, "quality");
            def.growthType = intOf(row, "growthType");
            def.nameId = intOf(row, "nameId");
            def.baseHp = intOf(row, "baseHp");
            def.hpPerLevel = intOf(row, "hpPerLevel");
            def.baseAttack = intOf(row, "baseAttack");
            def.attackPerLevel = intOf(row, "attackPerLevel");
            def.baseDefense = intOf(row, "baseDefense");
            def.defensePerLevel = intOf(row, "defensePerLevel");
            def.baseMagic = intOf(row, "baseMagic");
            def.magicPerLevel = intOf(row, "magicPerLevel");
            def.baseResist = intOf(row, "baseResist");
            def.resistPerLevel = intOf(row, "resistPerLevel");
            def.baseSpeed = intOf(row, "baseSpeed");
            def.speedPerLevel = intOf(row, "speedPerLevel");
            def.baseCritical = intOf(row, "baseCritical");
            def.criticalPerLevel = intOf(row, "criticalPerLevel");
            def.baseEvasion = intOf(row, "baseEvasion");
            def.evasionPerLevel = intOf(row, "evasionPerLevel");
            def.baseAccuracy = intOf(row, "baseAccuracy");
            def.accuracyPerLevel = intOf(row, "accuracyPerLevel");
            def.baseBlock = intOf(row, "baseBlock");
            def.blockPerLevel = intOf(row, "blockPerLevel");
            def.baseLuck = intOf(row, "baseLuck");
            def.luckPerLevel = intOf(row, "luckPerLevel");
            def.baseCharm = intOf(row, "baseCharm");
            def.charmPerLevel = intOf(row, "charmPerLevel");
            def.baseWisdom = intOf(row, "baseWisdom");
            def.wisdomPerLevel = intOf(row, "wisdomPerLevel");
            def.baseVitality = intOf(row, "baseVitality");
            def.vitalityPerLevel = intOf(row, "vitalityPerLevel");
            def.baseStamina = intOf(row, "baseStamina");
            def.staminaPerLevel = intOf(row, "staminaPerLevel");
            DataUtil.putData(typeMap, def.id, def);
        }
    }

    /**
     * Loads the gem level table (findLevelTable): one row per growth type, under the type, a list
     * of the experience each level reaches (level 0 first). A null table keeps the rows.
     */
    public final void loadLevels(JsonObject table) {
        if (table == null) {
            return;
        }
        levelMap = new RenderContext();
        ObjectList types = table.keys();
        for (int i = 0; i < types.size(); i++) {
            Text type = (Text) types.get(i);
            JsonArray row = table.getArray(type);
            IntList levels = new IntList(row.items.size());
            for (int j = 0; j < levels.values.length; j++) {
                levels.values[j] = row.getInt(j);
            }
            DataUtil.putData(levelMap, Integer.parseInt(type.value), levels);
        }
    }

    private static int intOf(JsonObject row, String key) {
        Text name = new Text(key);
        return row.has(name) ? row.getInt(name) : 0;
    }
}

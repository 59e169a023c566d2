package app.model2;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * Pet templates keyed by id, plus slot stats and yield factors used by PetPool.computeStat.
 */
public final class PetCatalog extends Actor {
    public RenderContext petsById = null;
    public ObjectList petList = null;
    public IntList2 slotMap;
    public int capacity;
    public int used;
    public boolean dirty = false;

    public PetCatalog() {
        petsById = new RenderContext();
        petList = new ObjectList();
    }

    public final HuntEntry getPetById(int id) {
        Text key = Text.valueOf(id);
        return (HuntEntry) petsById.get(key);
    }

    public final PetSlotStats getSlotAt(int index) {
        // The index is 1-based, so 0 would read petList at -1. There is no lower-bound check.
        if (index - 1 < petList.size()) {
            return (PetSlotStats) petList.get(index - 1);
        }
        return null;
    }

    /**
     * Fills the catalog from the seed tables: pet (species id -> the species' fields under
     * HuntEntry's names) and petLevel (levels: one row [stat0, stat1, stat2] per pet level from 1,
     * the feed exp given, the food a feed takes and the exp to the next level; starFactors: the
     * yield percentage per star level; perLevel and crowding: the percentages computeStat adds per
     * level and takes per further working pet of a type). A missing table keeps what is held.
     */
    public final void load(JsonObject species, JsonObject levels) {
        if (species != null) {
            petsById.clear();
            ObjectList ids = species.keys();
            for (int i = 0; i < ids.size(); i++) {
                Text id = (Text) ids.get(i);
                JsonObject row = species.getObject(id);
                HuntEntry e = new HuntEntry();
                e.id = Integer.parseInt(id.value);
                e.name = row.getText(new Text("name"));
                e.level = row.getInt(new Text("level"));
                e.rank = row.getInt(new Text("rank"));
                e.type = row.getInt(new Text("type"));
                e.element = row.getInt(new Text("element"));
                e.status = row.getInt(new Text("status"));
                e.index = row.getInt(new Text("index"));
                e.stage = row.getInt(new Text("stage"));
                e.maxLevel = row.getInt(new Text("maxLevel"));
                e.health = row.getInt(new Text("health"));
                e.attack = row.getInt(new Text("attack"));
                e.defense = row.getInt(new Text("defense"));
                e.speed = row.getInt(new Text("speed"));
                e.luck = row.getInt(new Text("luck"));
                e.power = row.getInt(new Text("power"));
                e.baseSkill = row.getInt(new Text("baseSkill"));
                // a dragon's ultimate skill until it learns one is the species' base skill
                e.petGifts.giftId = e.baseSkill;
                e.baseStat = row.getInt(new Text("baseStat"));
                e.colorId = row.getInt(new Text("colorId"));
                e.code = row.getInt(new Text("code"));
                e.family = row.getInt(new Text("family"));
                e.breed = row.getInt(new Text("breed"));
                e.row = row.getInt(new Text("row"));
                e.column = row.getInt(new Text("column"));
                petsById.put(id, e);
            }
        }
        if (levels != null) {
            JsonArray rows = levels.getArray(new Text("levels"));
            if (rows != null) {
                petList = new ObjectList();
                for (int i = 0; i < rows.length(); i++) {
                    JsonArray row = rows.getArray(i);
                    PetSlotStats slot = new PetSlotStats();
                    for (int k = 0; k < 3; k++) {
                        slot.stats.set(k, row.getInt(k));
                    }
                    petList.add(slot);
                }
            }
            JsonArray factors = levels.getArray(new Text("starFactors"));
            if (factors != null) {
                slotMap = new IntList2();
                for (int i = 0; i < factors.length(); i++) {
                    slotMap.add(factors.getInt(i));
                }
            }
            used = levels.getInt(new Text("perLevel"));
            capacity = levels.getInt(new Text("crowding"));
        }
    }
}

/*
 * Static lookups from pet and item ids to catalog records, names and a pet's ultimate skill id.
 * They go through the game state's catalogs, name table and dragon data. The name lookups fall
 * back to message 438904 when the name table gives null.
 */
package app.model2;

import app.dragon.data.DragonStats;
import app.config.GameState;
import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class PetLookup extends Actor {
    public RenderContext petsById = null;
    public RenderContext namesById = null;

    public PetLookup() {
        petsById = new RenderContext();
        namesById = new RenderContext();
    }

    /**
     * Fetches or creates the dragon record for the pet id. It returns that record's ultimate skill
     * id, or the species' base skill while the id is still 0.
     */
    public static int getPetPower(Pet pet) {
        GameState gs = GameState.getInstance();
        DragonStats stats = gs.dragonData.getOrCreateDragon(pet.petId);
        if (stats.ultimateSkillId == 0) {
            return pet.template.baseSkill;
        }
        return stats.ultimateSkillId;
    }

    public static Text getPetName(int templateId) {
        GameState gs = GameState.getInstance();
        NameRecord rec = findPetTemplate(templateId);
        // The name comes from the name table by the template record's id, not from the record's
        // stored name.
        Text name = gs.nameTable.nameOf(rec.id);
        if (name == null) {
            name = MessageLookup.getMessage(438904);
        }
        return name;
    }

    /**
     * Returns the record's own name field, with no name-table lookup and no fallback.
     */
    public static Text getPetNameById(int petId) {
        NameRecord rec = findPetTemplate(petId);
        return rec.name;
    }

    public static ItemRecord getItemRecord(int itemId) {
        GameState gs = GameState.getInstance();
        Text key = Text.valueOf(itemId);
        return (ItemRecord) gs.catalogs.itemTemplates.get(key);
    }

    public static Text getItemName(int itemId) {
        ItemRecord rec = getItemRecord(itemId);
        GameState gs = GameState.getInstance();
        // The item's name is looked up through the record's petId field.
        Text name = gs.nameTable.nameOf(rec.petId);
        if (name == null) {
            name = MessageLookup.getMessage(438904);
        }
        return name;
    }

    private static NameRecord findPetTemplate(int petId) {
        GameState gs = GameState.getInstance();
        Text key = Text.valueOf(petId);
        return (NameRecord) gs.catalogs.petTemplates.get(key);
    }
}

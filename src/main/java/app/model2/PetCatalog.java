package app.model2;

import engine.Actor;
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
}

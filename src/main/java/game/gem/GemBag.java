package game.gem;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * Slots have a fixed size and hold unequipped gems, with null meaning empty; overflow holds owned
 * gems.
 */
public final class GemBag extends Actor {
    public ObjectList slots = null;
    public int count;
    public ObjectList overflow = null;

    public GemBag() {
        this.slots = new ObjectList();
        this.overflow = new ObjectList();
    }

    // Overflow gems with the given owner id, keyed by their index
    public final RenderContext gemsOfType(int targetId) {
        var result = new RenderContext();
        int overflowCount = this.overflow.size();
        for (int i = 0; i < overflowCount; i++) {
            var gem = (Gem) this.overflow.get(i);
            int displayId = gem.ownerId;
            if (displayId == targetId) {
                var key = Text.valueOf(gem.index);
                result.put(key, gem);
            }
        }
        return result;
    }

    // true as soon as any slot is empty, false when all slots are taken
    public final boolean hasFreeSlot() {
        int slotCount = this.slots.size();
        for (int i = 0; i < slotCount; i++) {
            var entry = this.slots.get(i);
            if (entry == null) {
                return true;
            }
        }
        return false;
    }

    // Places the gem in the first empty slot; false when all slots are taken
    public final boolean insertGem(Gem gem) {
        int slotCount = this.slots.size();
        for (int i = 0; i < slotCount; i++) {
            var entry = this.slots.get(i);
            if (entry == null) {
                this.slots.set(i, gem);
                return true;
            }
        }
        return false;
    }

    // count empty slots
    public final int countEmpty() {
        int slotCount = this.slots.size();
        int empty = 0;
        for (int i = 0; i < slotCount; i++) {
            var entry = this.slots.get(i);
            if (entry == null) {
                empty++;
            }
        }
        return empty;
    }
}

package game.gem;

import engine.Actor;
import app.config.GameState;
import app.json.JsonArray;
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
}

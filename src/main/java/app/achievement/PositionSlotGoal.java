/*
 * Counts placements toward capacity, optionally limited to one slot id; progress is loaded from
 * and saved under "totalCount". tryAdvanceAt raises progress when the given map id matches. isMet
 * counts the goal as met when progress reaches capacity, or when no type-0 cell in the building
 * cache could still count.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.village.model.LandNames;
import game.village.model.LandObject;

public final class PositionSlotGoal extends ConditionParser {
    public int capacity;
    public int slot;
    public int progress;
    public GameState game = (GameState)PositionSlotGoal.EMPTY;

    public PositionSlotGoal() {
        this.type = 210;
        this.game = GameState.getInstance();
    }

    @Override
    public final void apply(JsonObject data) {
        this.progress = data.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isMet() {
        if (this.progress < this.capacity) {
            ObjectList list = this.game.buildingsCache.cells;
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                LandObject land = (LandObject)list.get(i);
                // Only cells whose type.type is 0 are considered; all others are skipped.
                if (land.type.type != 0) continue;
                // With a negative slot, any type-0 cell keeps the goal unmet; otherwise only a
                // type-0 cell whose id equals slot does.
                if (this.slot < 0) {
                    return false;
                }
                if (this.slot != land.type.id) continue;
                return false;
            }
        }
        // Reached when progress is at least capacity or the loop finds no qualifying cell, e.g. an
        // empty cache.
        return true;
    }

    // A negative slot accepts any map id.
    public final boolean tryAdvanceAt(int mapId) {
        if (this.progress < this.capacity) {
            boolean ok = this.slot < 0 || this.slot == mapId;
            if (!ok) {
                return false;
            }
            // Since progress was below capacity, one step reaches at most capacity; e.g. capacity
            // 3, progress 2 becomes 3 and returns true.
            ++this.progress;
            if (this.progress > this.capacity) {
                this.progress = this.capacity;
            }
            return true;
        }
        return false;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject obj = new JsonObject();
        obj.put(new Text("totalCount"), this.progress);
        return obj;
    }

    @Override
    public final Text getRaw() {
        Text tmpText = ConfigStringLookup.lookupConfig(518104);
        // A negative slot shows a fixed name instead of a table lookup, followed by a
        // "progress/capacity" suffix such as "2/5".
        Text slotName = this.slot < 0 ? LandNames.lookupName(69238) : this.game.nameTable.getName(this.slot, this.game.mapView.context);
        return tmpText.replace(this.game.placeholder0, slotName).append(" ").append(this.progress).append("/").append(this.capacity);
    }
}

package game.village.model;

import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import engine.Actor;
import app.stack.ViewStack;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Size;

/**
 * Registry of building slot groups.
 *
 * Provides lookup by type ID within the grouped collections.
 */
public final class SlotRegistry extends Actor {
    public ObjectList groups = null;
    public ObjectList keys = null;

    /**
     * Groups are indexed 0 plots, 1 harvested, 2 containers, 3 decorations, 4 facilities, in the
     * same order as keys.
     */
    public SlotRegistry() {
        GameState gameState = GameState.getInstance();
        this.keys = new ObjectList();
        this.keys.add(gameState.configKeys.plotsKey);
        this.keys.add(gameState.configKeys.harvestedKey);
        this.keys.add(gameState.configKeys.containersKey);
        this.keys.add(gameState.configKeys.decorationsKey);
        this.keys.add(gameState.configKeys.facilitiesKey);
        ViewStack facilities = new ViewStack();
        ViewStack plots = new ViewStack();
        ViewStack harvested = new ViewStack();
        ViewStack containers = new ViewStack();
        ViewStack decorations = new ViewStack();
        this.groups = new ObjectList();
        this.groups.setSize(5);
        this.groups.set(4, facilities);
        this.groups.set(0, plots);
        this.groups.set(1, harvested);
        this.groups.set(2, containers);
        this.groups.set(3, decorations);
    }

    /**
     * Groups are searched in index order and the first match wins, so an id present in two groups
     * resolves to the lower index.
     */
    public final BuildSlot findType(int typeId) {
        BuildSlot result = null;
        int count = this.groups.size();
        for (int i = 0; i < count; i++) {
            ViewStack group = (ViewStack)this.groups.get(i);
            // Group entries are keyed by the type id as text.
            Text key = Text.valueOf(typeId);
            Actor actor = group.getViewByKey(key);
            BuildSlot slot = (BuildSlot)actor;
            if (slot != null) {
                result = slot;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the building types of the seed table: one object per group key, each type under its
     * id with its kind (type, 0 to 4), name, footprint ("w*h"), cost, build time, count limit and
     * the cell lines of its higher levels (ParsedCell). A type's index is its place in its group.
     */
    public final void load(JsonObject table) {
        int count = this.keys.size();
        for (int i = 0; table != null && i < count; i++) {
            JsonObject group = table.getObject((Text)this.keys.get(i));
            ObjectList ids = group == null ? new ObjectList() : group.keys();
            for (int j = 0; j < ids.size(); j++) {
                Text id = (Text)ids.get(j);
                JsonObject entry = group.getObject(id);
                BuildSlot slot = new BuildSlot();
                slot.id = Integer.parseInt(id.value);
                slot.index = j;
                slot.type = (byte)entry.getInt(new Text("type"));
                slot.nameText = entry.getText(new Text("name"));
                ObjectList size = entry.getText(new Text("size")).split('*');
                slot.footprint = new Size();
                slot.footprint.width = Integer.parseInt(((Text)size.get(0)).value);
                slot.footprint.height = Integer.parseInt(((Text)size.get(1)).value);
                // the first level's figures: what the shop's row shows less 101 (PageRenderer mode
                // 1) and the pets a habitat holds (SettlementStep.getTimes)
                slot.width = entry.getInt(new Text("width"));
                slot.height = entry.getInt(new Text("height"));
                slot.cost = entry.getInt(new Text("cost"));
                slot.duration = entry.getInt(new Text("time"));
                slot.maxCount = entry.getInt(new Text("maxCount"));
                // the level (GameState.getLevel) from which the building shop hands the type on (PanelListener)
                slot.unlockDay = entry.getInt(new Text("unlockDay"));
                // a type the table lists is on sale in the building shop (LandManager.sortedReady)
                slot.ready = true;
                JsonArray levels = entry.getArray(new Text("levels"));
                for (int k = 0; levels != null && k < levels.length(); k++) {
                    ParsedCell cell = new ParsedCell();
                    cell.parse(levels.getText(k));
                    slot.slots.add(cell);
                }
                ((ViewStack)this.groups.get(i)).add(slot, id);
            }
        }
    }
}

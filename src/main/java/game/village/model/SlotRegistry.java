package game.village.model;

import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import engine.Actor;
import app.stack.ViewStack;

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
}

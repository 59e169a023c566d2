/*
 * Scans a rectangle of grid cells around a building footprint and reads what each cell holds
 * through CityScene.buildingAt. The rectangle covers the footprint at the land object's maximum
 * level, widened on every side by GameState's buildingLimits.margin. countInfluence adds up the
 * influence of active category-4 buildings. collectBuildings gathers the actions of active
 * category-1 buildings. Both use a RenderContext as a key set on item id, so a building that fills
 * several cells is taken only once. The scene field must be set before either method runs, because
 * it starts as NONE.
 */
package app.game.behavior;

import app.config.GameState;
import app.game.task.UnitAction;
import app.mathutil.Size;
import app.mathutil.Text;
import app.mathutil.RenderContext;
import engine.Actor;
import game.village.model.LandObject;
import game.village.model.BuildSlot;

public final class InfluenceScanner extends Actor {

    /**
     * Starts as NONE; IslandScreen assigns the owning CityScene right after creating the scanner.
     */
    public CityScene scene = (CityScene) NONE;
    public Text influenceKey = new Text("influmybuilding");

    // Sums the influence of active category-4 buildings around the footprint, each building counted once
    public final int countInfluence(LandObject land, int mx, int my) {
        GameState state = GameState.getInstance();
        Size size = land.getSize(land.getMaxLevel());
        int startX = mx - state.buildingLimits.margin;
        int startY = my - state.buildingLimits.margin;
        // The end bounds are exclusive. With margin 1, mx 10 and width 3, x runs from 9 to 12,
        // which is the three footprint columns plus one column on each side.
        int endX = size.width + mx + state.buildingLimits.margin;
        int endY = size.height + my + state.buildingLimits.margin;

        RenderContext seen = new RenderContext();
        int total = 0;

        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                UnitAction another = this.scene.buildingAt(x, y);
                if (another != null && another.order != null) {
                    LandObject info = another.order;
                    BuildSlot tab = info.type;
                    if (another.order.active && tab.type == 4 && tab.influence > 0) {
                        Text key = Text.valueOf(info.itemId);
                        // The same building can turn up in several scanned cells. Keying on its
                        // item id means its influence is added only the first time it is seen.
                        if (!seen.hasKey(key)) {
                            seen.put(key, key);
                            total += tab.influence;
                        }
                    }
                }
            }
        }
        return total;
    }

    // Collects the active category-1 buildings around the footprint, keyed by item id
    public final RenderContext collectBuildings(LandObject land, int mx, int my) {
        GameState state = GameState.getInstance();
        Size size = land.getSize(land.getMaxLevel());
        int startX = mx - state.buildingLimits.margin;
        int startY = my - state.buildingLimits.margin;
        int endX = size.width + mx + state.buildingLimits.margin;
        int endY = size.height + my + state.buildingLimits.margin;

        RenderContext result = new RenderContext();

        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                UnitAction another = this.scene.buildingAt(x, y);
                if (another != null && another.order != null) {
                    LandObject info = another.order;
                    BuildSlot tab = info.type;
                    if (another.order.active && tab.type == 1) {
                        Text key = Text.valueOf(info.itemId);
                        // The first action found for an item id is kept, and later cells of the
                        // same building are skipped. Unlike countInfluence, no influence threshold
                        // applies here.
                        if (!result.hasKey(key)) {
                            result.put(key, another);
                        }
                    }
                }
            }
        }
        return result;
    }
}

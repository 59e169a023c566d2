package app.arena.rank;

import app.config.GameState;
import app.mathutil.MathUtil;
import engine.Actor;

/**
 * Arena grid position entry in the ranking list.
 *
 * <p>Each entry stores a (money, reputation) pair.
 */
public final class GridPosition extends Actor {

    /** Money. */
    public int x;

    /** Reputation. */
    public int y;

    /**
     * Try to find the map entry for the given ID. If not found, create a
     * placeholder entry by decrementing from entry 100.
     */
    public static GridPosition getPosition(int id) {
        GameState globalData = GameState.getInstance();
        GridPosition item = globalData.rankingCache.getEntry(id);
        if (item == null) {
            GridPosition item2 = globalData.rankingCache.getEntry(100);
            item = new GridPosition();
            item.x = item2.x - (id - 100) * 100;
            item.x = MathUtil.max(item.x, 10000);
            item.y = item2.y - (id - 100) / 100 * 100;
            item.y = MathUtil.max(item.y, 5);
        }
        return item;
    }
}

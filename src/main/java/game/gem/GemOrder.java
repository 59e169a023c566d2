/*
 * A ViewSorter comparator that loadGems uses to sort the bag slots, keeping null slots after every
 * gem.
 */
package game.gem;

import engine.Actor;
import app.stack.ViewSorter;

public final class GemOrder extends ViewSorter {
    // compare(a, b): nulls last, then descending by growth type, then ascending by gemId, then descending by level
    @Override
    public final int compare(Actor first, Actor second) {
        int result;
        if (first == null) {
            if (second == null) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (second == null) {
            result = -1;
        } else {
            var ga = (Gem) first;
            var gb = (Gem) second;
            var t1 = ga.getDefinition();
            var t2 = gb.getDefinition();
            // For example, with growth types 2 and 1, the type-2 gem sorts first; with the same
            // type and gemId and levels 5 and 3, the level-5 gem comes first.
            result = t2.growthType - t1.growthType;
            if (result == 0) {
                result = ga.gemId - gb.gemId;
                if (result == 0) {
                    result = gb.level - ga.level;
                }
            }
        }
        return result;
    }
}

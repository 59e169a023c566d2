/*
 * Orders PlayerInfo rows by attribute 9 by subtracting the two values; a null on either side
 * compares as equal, so the trailing empty row can still be sorted.
 */
package app.ui.city;

import engine.Actor;
import app.model3.PlayerInfo;
import app.stack.ViewSorter;

public final class ValueComparator extends ViewSorter {
    @Override
    public final int compare(Actor a, Actor b) {
        if (a == null || b == null) {
            return 0;
        }
        PlayerInfo playerInfo_a = (PlayerInfo) a;
        PlayerInfo playerInfo_b = (PlayerInfo) b;
        return playerInfo_a.attributes.get(9) - playerInfo_b.attributes.get(9);
    }
}

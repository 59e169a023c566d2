/*
 * Orders breeding slots by their sprite's screen Y, ascending; if either sprite is not loaded yet,
 * the pair compares as equal.
 */
package app.breeding.screen;

import app.stack.ViewSorter;
import engine.Actor;

public final class SlotComparator
extends ViewSorter {
    @Override
    public final int compare(Actor a, Actor b) {
        BreedSlot slotA = (BreedSlot)a;
        BreedSlot slotB = (BreedSlot)b;
        if (slotA.path != null && slotB.path != null) {
            return slotA.path.screenY - slotB.path.screenY;
        }
        return 0;
    }
}

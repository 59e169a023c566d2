package app.gift.scene;

import engine.Actor;
import m.aj.gift.PetGiftCounter;
import app.stack.ViewSorter;

/**
 * Sort comparator that orders PetGiftCounter items by their index field.
 */
public final class GiftComparator extends ViewSorter {
    @Override
    public final int compare(Actor a, Actor b) {
        PetGiftCounter gc1 = (PetGiftCounter) a;
        PetGiftCounter gc2 = (PetGiftCounter) b;
        // Orders counters by ascending index. Subtraction assumes the difference between indexes
        // fits in an int.
        return gc1.index - gc2.index;
    }
}

/*
 * Holds one pet level's three figures, filled from a petLevel row by PetCatalog.load; getSlotAt(n)
 * returns the row for level n.
 */
package app.model2;

import engine.Actor;
import app.mathutil.IntList2;

public final class PetSlotStats extends Actor {
    public IntList2 stats = new IntList2();

    public PetSlotStats() {
        stats.setSize(3);
    }

    public final int getStat0() {
        return stats.get(0);
    }

    public final int getStat1() {
        return stats.get(1);
    }

    public final int getStat2() {
        return stats.get(2);
    }
}

/*
 * Holds an entry's two values, primary at index 0 and secondary at index 1, in a list sized to 2
 * at construction.
 */
package app.village.state;

public final class VillageCounters extends engine.Actor {
    public app.mathutil.IntList2 stats = new app.mathutil.IntList2();

    public VillageCounters() {
        stats.setSize(2);
    }

    public final int getPrimary() {
        return stats.get(0);
    }

    public final int getSecondary() {
        return stats.get(1);
    }
}

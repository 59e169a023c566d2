package app.model3;

import app.mathutil.IntList;

/**
 * Counts of the player's actions this session, by stat id (worshipping friends, buildings
 * built, pool income collected).
 */
public final class ActionStats {

    public int worshipStat = 0;
    public int buildingStat = 1;
    public int collectCount = 2;

    public IntList values = new IntList(3);

    /** Adds amount to the count of stat. */
    public final void record(int stat, int amount) {
        if (stat >= this.values.values.length) this.values.resize(stat + 1);
        this.values.values[stat] += amount;
    }

    public final int get(int stat) {
        return stat < this.values.values.length ? this.values.values[stat] : 0;
    }
}

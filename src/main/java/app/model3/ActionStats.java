package app.model3;

/**
 * Counts by stat index: the player's actions this session (worshipping friends, buildings built,
 * pool income collected, furnace doors entered) and the counts the reward replies set.
 */
public final class ActionStats {

    public int worshipStat = 0;
    public int buildingStat = 1;
    public int collectCount = 2;
    // Doors of the furnace floors entered.
    public int furnaceEntries = 3;

    public int[] values = new int[3];

    /** Adds amount to the count of stat. */
    public final void record(int stat, int amount) {
        set(stat, get(stat) + amount);
    }

    public final void set(int stat, int value) {
        if (stat >= this.values.length) {
            int[] grown = new int[stat + 1];
            System.arraycopy(this.values, 0, grown, 0, this.values.length);
            this.values = grown;
        }
        this.values[stat] = value;
    }

    public final int get(int stat) {
        return stat < this.values.length ? this.values[stat] : 0;
    }
}

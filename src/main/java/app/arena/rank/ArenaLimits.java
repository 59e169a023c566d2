package app.arena.rank;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.MathUtil;

/**
 * The arena's limits and prices: the free fights a day, the price of a bought fight (the n-th
 * bought fight costs n times it) and the price of clearing the fight cooldown by rank.
 */
public final class ArenaLimits extends Actor {
    public int arenaFightLimit;
    public int extraFightPrice;
    // Cooldown prices by rank band: entry i for rank i + 1, the last entry for every lower rank.
    public IntList cooldownPrices = new IntList();

    /** The cooldown price for this rank; 0 while no prices are known. */
    public final int cooldownPrice(int rank) {
        int count = this.cooldownPrices.values.length;
        if (count == 0) {
            return 0;
        }
        return this.cooldownPrices.get(MathUtil.clamp(rank - 1, 0, count - 1));
    }
}

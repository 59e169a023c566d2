package m.village;

import app.mathutil.IntList;

/**
 * Prices by count: the price of count is the entry at count - 1, the last entry past the end.
 */
public final class PriceTable {

    public IntList prices = new IntList();

    public final int getCost(int count) {
        int n = this.prices.values.length;
        if (n == 0 || count <= 0) return 0;
        return this.prices.values[Math.min(count, n) - 1];
    }
}

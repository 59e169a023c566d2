/*
 * Maps cost names to CostSpec entries and prices a count of units with them. Each named method
 * looks up its fixed key, such as build, feed or radar, and passes the count and that spec to
 * computeCost. computeCost rounds the count up to whole periods and multiplies by the amount.
 */
package m.village;

import app.mathutil.RenderContext;
import app.mathutil.Text;
import engine.Actor;

public final class CostTable extends Actor {
    public RenderContext specs = null;

    public CostTable() {
        this.specs = new RenderContext();
    }

    /** Charges amount for every started period of count. */
    public static int computeCost(int count, CostSpec spec) {
        // For example, count 7 with period 3 gives 2 full periods plus a partial one, so the cost
        // is 3 times the amount, while count 6 gives exactly 2. Count 0 costs 0, and a negative
        // count rounds toward zero. A period of 0 throws ArithmeticException.
        int result = count / spec.period;
        if (count % spec.period > 0) {
            ++result;
        }
        result *= spec.amount;
        return result;
    }

    /**
     * Looks the spec up by key text. The stored value must be a CostSpec, or the cast fails.
     */
    private CostSpec findSpec(Text key) {
        return (CostSpec)this.specs.get(key);
    }

    /**
     * Each wrapper builds a new key per call, and that key must equal the name under which the
     * spec was put into specs.
     */
    public final int buildCost(int count) {
        Text key = new Text("build");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int feedCost(int count) {
        Text key = new Text("feed");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int radarCost(int count) {
        Text key = new Text("radar");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int arenaCost(int count) {
        Text key = new Text("arena");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int tradeCost(int count) {
        Text key = new Text("trade");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int robCost(int count) {
        Text key = new Text("rob");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int escortCost(int count) {
        Text key = new Text("escort");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int magicspaceCost(int count) {
        Text key = new Text("magicspace");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int breedCost(int count) {
        Text key = new Text("breed");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int treasureCost(int count) {
        Text key = new Text("treasure");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }

    public final int pettradeCost(int count) {
        Text key = new Text("pettrade");
        CostSpec spec = this.findSpec(key);
        return CostTable.computeCost(count, spec);
    }
}

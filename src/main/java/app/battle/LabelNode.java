package app.battle;

import engine.Actor;
import app.mathutil.MathUtil;
import app.mathutil.Text;

/**
 * A search node holding a link to another node and a cost split into two parts
 * ({@link #cost} and {@link #estimate}).
 */
public final class LabelNode extends Actor {

    /** The linked label node. */
    public LabelNode template;
    /** Multiplier applied to the index in {@link #key}. */
    public int labelStep;
    /** Offset added in {@link #key}. */
    public int labelOffset;
    /** Cost from the start (10 per step); summed with {@link #estimate} in {@link #score}. */
    public int cost;
    /** Estimated cost to the target; summed with {@link #cost} in {@link #score}. */
    public int estimate;

    public LabelNode() { template = (LabelNode) Actor.NONE; }

    /**
     * Returns ten times the sum of the absolute differences between consecutive values.
     *
     * @param prevCost   first value
     * @param targetCost middle value
     * @param nextCost   last value
     * @return {@code (|targetCost - prevCost| + |nextCost - targetCost|) * 10}
     */
    public static int heuristic(int prevCost, int targetCost, int nextCost) {
        // Each difference is taken as an absolute value, so the order of the three values changes
        // only which pairs are compared; for 3, 7, 4 the result is (4 + 3) * 10 = 70.
        int dx = MathUtil.abs(targetCost - prevCost);
        int dy = MathUtil.abs(nextCost - targetCost);
        return (dx + dy) * 10;
    }

    /** Returns the combined path cost: {@code cost + estimate}. */
    public final int score() {
        return this.cost + this.estimate;
    }

    /**
     * Builds a display {@link Text} from an integer index using the step and
     * offset fields: {@code labelStep * index + labelOffset}.
     */
    public final Text key(int index) {
        // For labelStep 5, offset 2 and index 3 the value is 5 * 3 + 2 = 17; the multiply can
        // overflow int for large steps or indices.
        int totalValue = (this.labelStep * index) + this.labelOffset;
        return Text.valueOf(totalValue);
    }
}

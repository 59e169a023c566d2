/*
 * Holds a min and a max read from "min|max" text, and tests whether the game clock's now lies
 * between them, bounds included.
 */
package app.reward;

import engine.Actor;
import app.config.GameState;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/**
 * 上下限范围规则。
 */
public final class RangeRule extends Actor {
    /**
     * Index 0 holds the min and index 1 the max; the constructor sizes the list to two.
     */
    public IntList2 range = new IntList2();

    public RangeRule() {
        range.setSize(2);
    }

    /**
     * 返回范围下限。
     */
    public final int getMin() {
        return range.get(0);
    }

    /**
     * 按 '|' 分隔解析下限和上限。
     */
    public final void parseRange(final Text value) {
        // "100|200" sets min 100 and max 200; a part that is not numeric throws
        // NumberFormatException.
        ObjectList parts = value.split('|');
        int min = Integer.parseInt(((Text) parts.get(0)).value);
        range.set(0, min);
        int max = Integer.parseInt(((Text) parts.get(1)).value);
        range.set(1, max);
    }

    /**
     * 返回范围上限。
     */
    public final int getMax() {
        return range.get(1);
    }

    /**
     * 判断当前时间是否落在配置的上下限之间（含边界）。
     */
    public final boolean isInRange() {
        final int now = GameState.getInstance().clock.now();
        final int min = getMin();
        final int max = getMax();
        // With range 100|200, now 100 and now 200 both count as inside, but 201 does not.
        return now >= min && now <= max;
    }
}

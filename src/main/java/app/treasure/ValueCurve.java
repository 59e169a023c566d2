package app.treasure;

import engine.Actor;
import app.mathutil.MathUtil;

/** Linear curve {@code offset + level * slope}, capped at {@code limit}. */
public final class ValueCurve extends Actor
{
    public int baseValue;
    public int offset;
    public int slope;
    public int limit;

    /**
     * Example: offset 10, slope 3, limit 40 give 25 at level 5 and 40 at level 20. Only an upper
     * cap applies; there is no lower bound.
     */
    public final int evaluate(int level)
    {
        int raw = this.offset + level * this.slope;
        return MathUtil.min(this.limit, raw);
    }
}

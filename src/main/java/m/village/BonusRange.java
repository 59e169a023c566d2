package m.village;

import engine.Actor;

/**
 * A range with the amount it adds; a max of 0 leaves it open-ended.
 */
public final class BonusRange extends Actor {
    /**
     * Upper bound of the range, inclusive; 0 means no upper bound.
     */
    public int max;
    public int min;
    public int amount;
}

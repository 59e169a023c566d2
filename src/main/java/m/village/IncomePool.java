package m.village;

import app.config.GameState;

/**
 * The village's income pool: it fills until limit (server seconds), then its income can be
 * collected; slots holds the pool's slot ids.
 */
public final class IncomePool {

    public int limit;
    public int income;
    public Slots slots = new Slots();

    /** True once the server time has reached limit. */
    public final boolean isCollectable() {
        return GameState.getInstance().clock.now() >= this.limit;
    }

    /** The slot ids of the pool. */
    public static final class Slots {
        public int[] entries = new int[0];
    }
}

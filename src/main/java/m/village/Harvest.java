package m.village;

import app.mathutil.RenderContext;
import engine.Actor;

/**
 * Holds limit, interval and amount values plus an entries map created empty.
 */
public final class Harvest extends Actor {

    public int limit;

    public int interval;

    public int amount;

    public RenderContext entries = null;

    // Server time at which the next amount is added.
    public int nextTime;

    public Harvest() {
        this.entries = new RenderContext();
    }

    public final int getMaxCount() {
        return this.limit;
    }

    public final int getCount() {
        return this.amount;
    }

    public final boolean isFull() {
        return this.amount >= this.limit;
    }

    /** Seconds until the next amount is added, 0 when it is due. */
    public final int getPending() {
        int left = this.nextTime - app.config.GameState.getInstance().clock.now();
        return left > 0 ? left : 0;
    }
}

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

    public Harvest() {
        this.entries = new RenderContext();
    }
}

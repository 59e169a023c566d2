package app.guild;

import engine.Actor;

/** Pair of ints. */
public final class Point2 extends Actor {
    /**
     * Holds two ints named low and high.
     */
    public int low;
    public int high;
}

package app.resource2;

import engine.Actor;

/**
 * One row of the requirement list, passed to cells as their actor.
 */
public final class Range extends Actor {

    // required item id and the count needed of it

    public int from;
    public int to;
    /**
     * When true, the cell skips the icon and count refresh and a failed tap shows no message.
     */
    public boolean visible;

}

/*
 * Pairs a venation row with a level number, and has no behaviour.
 */
package app.dragon.data;

import engine.Actor;

public final class VenationRecord extends Actor {
    public Venation venation;
    public int level;
}

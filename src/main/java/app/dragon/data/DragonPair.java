package app.dragon.data;

import app.Actor;

/**
 * Holds two int values, first and second.
 */
public final class DragonPair extends Actor {
    public int first;
    public int second;
}

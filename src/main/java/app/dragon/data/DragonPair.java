/*
 * A plain holder for two integers, with no behaviour of its own.
 */
package app.dragon.data;

import engine.Actor;

public final class DragonPair extends Actor {
    public int first;
    public int second;
}

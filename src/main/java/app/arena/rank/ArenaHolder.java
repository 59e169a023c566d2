package app.arena.rank;

import engine.Actor;

/**
 * The arena's state kept across screens: the data of the last getmyarena reply, which the arena
 * and the award screens read.
 */
public final class ArenaHolder extends Actor {
    public ArenaData data;
}

package app.souvenir;

import engine.Actor;

/**
 * One souvenir of the festival config: its id, type and the most that can be had.
 */
public final class SouvenirItem extends Actor {
    public int id;
    public int type;
    public int maxNum;
}

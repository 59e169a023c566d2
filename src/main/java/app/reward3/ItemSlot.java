/*
 * Wraps one treasure map and a selected flag as a list Actor.
 */
package app.reward3;

import app.treasure.MapData;
import engine.Actor;

public final class ItemSlot extends Actor {
    public MapData item;
    public boolean selected;
}

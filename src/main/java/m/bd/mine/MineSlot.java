/*
 * Pairs a MineEntry with its slotX and slotY values.
 */
package m.bd.mine;

import engine.Actor;

public final class MineSlot
extends Actor {
    public int slotX;
    public int slotY;
    public MineEntry entry;
}

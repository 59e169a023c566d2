/*
 * Holds one mine entry: its mineId, mineCount and required minLevel.
 */
package m.bd.mine;

import engine.Actor;

public final class MineEntry
extends Actor {
    public int mineId;
    public int mineCount;
    public int minLevel;
}

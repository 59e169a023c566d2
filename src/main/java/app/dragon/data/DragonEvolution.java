/*
 * A config row of evolution costs, stored in DragonData.evolutions under the text of petId.
 */
package app.dragon.data;

import engine.Actor;

public final class DragonEvolution extends Actor {
    public int petLevel;
    public int petId;
    public int itemNum;
    public int gold;
    public int venationNum;
}

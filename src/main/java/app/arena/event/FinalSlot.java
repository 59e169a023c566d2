/*
 * Data for one finals slot, filled by ArenaEvent.loadFromJson from a numbered Finals entry.
 */
package app.arena.event;

import engine.Actor;

//  晋级赛记录
public final class FinalSlot extends Actor {

    //  晋级赛赛制
    public int index;
    public int step;
    //  晋级赛开始时间
    public int startTime;
}

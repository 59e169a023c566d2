/*
 * Per-slot values that GachaPanel.loadGacha fills from the "mygacha" record.
 */
package app.gacha;

import engine.Actor;

public final class FreeTimeSlot extends Actor {
    public int index;
    public int freeTime;
    public int freeTimes;
    public boolean exhausted;
}

/*
 * Orders FightRecord actors by dataLine for VillageMainScreen, which sorts the ladder cache with
 * it before filling its scrolling list.
 */
package m.ao.scene;

import engine.Actor;
import app.ladder.data.FightRecord;
import app.stack.ViewSorter;

/**
 * Sorts fight records by dataLine ascending.
 */
public final class LadderOrderComparator extends ViewSorter {

    @Override
    public final int compare(Actor o1, Actor o2) {
        FightRecord a = (FightRecord) o1;
        FightRecord b = (FightRecord) o2;
        return a.dataLine - b.dataLine;
    }
}

/*
 * A plain record of a level, a count and a cost, filled in and returned by
 * ProgressCalc.getProgress.
 */
package m.village;

import engine.Actor;

public final class Progress extends Actor {

    public int level;

    public int count;

    public int cost;

}

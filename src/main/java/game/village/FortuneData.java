package game.village;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;

/**
 * The God of Wealth reel: draws used and allowed, the event's length in days from the player's
 * start day, the coin cost of each of the four draws in turn, and the winners' history (UserRecord
 * entries, refilled by reply 7900).
 */
public final class FortuneData extends Actor {
    public int drawsUsed;
    public int maxDraws;
    public int durationDays;
    public IntList costTable = new IntList();
    public ObjectList history = new ObjectList();
}

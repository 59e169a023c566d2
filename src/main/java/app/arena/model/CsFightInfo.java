package app.arena.model;

import engine.Actor;
import app.battle2.TimeSpan;
import app.config.GameState;
import app.mathutil.ObjectList;

/**
 * Arena fight status from the server, including the enemy list.
 */
public final class CsFightInfo extends Actor
{
    // Scores, challenges and watches left, and the cooldown end of the cs fight.
    public int currentScore;
    public int bestScore;
    public int challengesLeft;
    public int watchesLeft;
    public int cooldownEnd;
    // The price of one more watch once the free ones are used up.
    public int watchCost;

    // ==== fields ====
    public int endTime;
    public int money;
    public int reputation;
    public int exStone;
    public int leftTimes;
    public int rewardTime;
    public GameState config = (GameState) CsFightInfo.pn;
    public int freeRevTimes;
    public int revFBMoney;
    public ObjectList enemies = null;

    // ==== construction ====

    public CsFightInfo()
    {
        config = GameState.getInstance();
        enemies = new ObjectList();
    }

    // ==== behavior ====

    public final int rank()
    {
        // Seconds between endTime and the current clock time, using TimeSpan.between.
        int rankInput = config.clock.now();
        return TimeSpan.between(endTime, rankInput).seconds;
    }
}

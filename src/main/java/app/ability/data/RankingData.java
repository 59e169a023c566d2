package app.ability.data;

import engine.Actor;

/**
 * The player's own ranking, read from the "myRanking" field of reply 8500.
 */
public final class RankingData extends Actor {
    public int rankingId;
}

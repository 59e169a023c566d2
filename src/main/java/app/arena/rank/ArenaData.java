/*
 * Holds the player's arena counters and lists, filled by ArenaScreen.onReply, and derives display
 * values from them against the game clock. loadFromData copies the server's fields. The time
 * helpers measure spans from cdEndTime or extAwardDate to now. The award getters split awardIndex
 * into the two coordinates of a GridPosition.
 */
package app.arena.rank;

import engine.Actor;
import app.battle2.TimeSpan;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

/** Arena state of the player as loaded from the server. */
public final class ArenaData extends Actor {

    public int            awardRanking;
    public int            cdEndTime;
    public int            extAwardDate;
    public int            addedFightTimes;
    public int            awardIndex;
    /**
     * Filled with ServerReply opponents by ArenaScreen; stays null until a reply carries
     * "myArenaOpp".
     */
    public ObjectList     fights    = null;
    public GameState      gameState = (GameState) ArenaData.NONE;
    /**
     * Holds ResourceInfo history records; ArenaScreen replaces the list on each reply that has a
     * history.
     */
    public ObjectList     opponents = null;
    public int            isAward;
    public int            overFightTimes;
    // Fights bought since the arena was last loaded (reply 2012).
    public int            boughtFights;

    public ArenaData() {
        gameState    = GameState.getInstance();
        isAward      = 0;
        opponents    = new ObjectList();
        // -1 marks counters not yet loaded: getCooldownLeft returns 0, and ArenaScreen.challenge
        // refuses to fight while the value is at or below zero.
        overFightTimes = -1;
    }

    public final int getAwardRank() {
        GridPosition pt = GridPosition.getPosition(awardIndex);
        return pt.x;
    }

    public final void loadFromData(JsonObject data) {
        if (data == null) {
            return;
        }
        // One Text key is reused, with its value swapped per field; the server's "myArenaRanking"
        // goes to awardRanking and "awardRanking" goes to awardIndex.
        Text key = new Text();
        key.value = "myArenaRanking";
        awardRanking   = data.getInt(key);
        key.value = "overFightTimes";
        overFightTimes = data.getInt(key);
        key.value = "addedFightTimes";
        addedFightTimes = data.getInt(key);
        key.value = "cdEndTime";
        cdEndTime      = data.getInt(key);
        key.value = "extAwardDate";
        extAwardDate   = data.getInt(key);
        key.value = "isAward";
        isAward        = data.getInt(key);
        key.value = "awardRanking";
        awardIndex     = data.getInt(key);
    }

    public final int getAwardCount() {
        GridPosition pt = GridPosition.getPosition(awardIndex);
        return pt.y;
    }

    /** Days passed since the extra award date. */
    public final int getOverFightCount() {
        int now = gameState.clock.now();
        return TimeSpan.between(extAwardDate, now).getDays();
    }

    public final Text getAwardMessage() {
        int now  = gameState.clock.now();
        TimeSpan span = TimeSpan.between(cdEndTime, now);
        return span.seconds > 0 ? span.format(false) : null;
    }

    /**
     * Returns the same span that getAwardMessage tests. ArenaScreen treats a positive value as a
     * running cooldown, and clearCooldown sets cdEndTime to now so this drops to zero.
     */
    public final int getCurrentRank() {
        int now = gameState.clock.now();
        return TimeSpan.between(cdEndTime, now).seconds;
    }

    /** Fights done: the limit plus the bought fights less the fights left (overFightTimes). */
    public final int getCooldownLeft() {
        if (overFightTimes < 0) {
            return 0;
        }
        return gameState.buildingLimits.arenaFightLimit - overFightTimes + addedFightTimes;
    }
}

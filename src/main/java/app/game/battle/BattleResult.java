package app.game.battle;

import engine.Actor;
import app.json.JsonObject;

/**
 * What BattleSimulator.simulateBattle returns: the report a battle screen replays and whether the
 * first team won it.
 */
public final class BattleResult extends Actor {
    public JsonObject report;
    public boolean won;
    // An arena fight's report also gives the ranking it left and the score it earned.
    public int rank;
    public int score;
}

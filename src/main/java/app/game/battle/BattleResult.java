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
}

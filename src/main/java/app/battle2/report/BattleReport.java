package app.battle2.report;

import app.game.battle.BattleResult;
import app.json.JsonObject;
import app.match.screen.PlayerInfoScreen;
import app.mathutil.Text;

/**
 * An arena fight's report (the "result" of reply 2005), replayed as a battle: a fight file as the
 * arena's own records are (Init's two players, Process, Result, HpRemain: loadPlayerInfo), with
 * the rank and the score the fight left beside them.
 */
public final class BattleReport extends PlayerInfoScreen {
    public BattleResult result;

    /**
     * Reads the fight, the rank and the score; the outcome is the player's (Result.Win from side
     * A's view). A missing report leaves the result as it is.
     */
    public final void parse(JsonObject data) {
        if (data == null) {
            return;
        }
        this.result.report = data;
        loadPlayerInfo(data);
        this.result.won = this.info.isOwn;
        Text key = new Text("ranking");
        if (data.has(key)) {
            this.result.rank = data.getInt(key);
        }
        key = new Text("score");
        if (data.has(key)) {
            this.result.score = data.getInt(key);
        }
    }
}

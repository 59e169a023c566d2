package app.battle2.report;

import app.game.battle.BattleResult;
import app.json.JsonObject;
import app.match.screen.BattleScreenBase;
import app.mathutil.Text;
import app.pet.team.PropKeys;

/**
 * An arena fight's report (the "result" of reply 2005), replayed as a battle: the rank and the
 * score the fight left, and whether the player won it.
 */
public final class BattleReport extends BattleScreenBase {
    public BattleResult result;

    /**
     * Reads the rank, the score and the outcome; a missing report leaves the result as it is.
     */
    public final void parse(JsonObject data) {
        if (data == null) {
            return;
        }
        this.result.report = data;
        Text key = new Text("ranking");
        if (data.has(key)) {
            this.result.rank = data.getInt(key);
        }
        key = new Text("score");
        if (data.has(key)) {
            this.result.score = data.getInt(key);
        }
        key = PropKeys.win();
        if (data.has(key)) {
            this.result.won = data.getBoolean(key);
        }
    }
}

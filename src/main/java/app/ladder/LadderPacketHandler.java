/*
 * Routes ladder replies back to LadderMainPanel by response code. A successful 11101 sets
 * pendingMode to 0 so the panel rebuilds. A successful 11102 parses the ladder state and rewards;
 * if a result object is present, it builds and dispatches a LadderResultPanel and fades the main
 * panel out. A non-zero status in either case shows the server message instead. panel must be set
 * before the request is sent, and both requests in LadderMainPanel set it.
 */
package app.ladder;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.game.battle.BattleSimulator;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

// 天梯请求的回复处理。
public final class LadderPacketHandler extends BaseHandler {

    // ====== 对象引用 ======

    public LadderMainPanel panel = null;

    @Override
    public final void onError(int time) {
    }

    // 回复包接收。
    @Override
    public final void onResponse(Response response) {
        GameState state = GameState.getInstance();
        switch (response.code) {
            case 11101: {
                if (response.status == 0) {
                    // The main panel's next runTasks rebuilds the grid, lists and labels from
                    // host.ladder.
                    panel.pendingMode = 0;
                } else {
                    (new MatchScreen()).castSpell(response.message, 6, 1, null);
                }
                break;
            }
            case 11102: {
                // 11102 replies must be OwnerHolder instances, since the cast happens before the
                // status check.
                OwnerHolder ret = (OwnerHolder) response;
                if (response.status == 0) {
                    panel.host.ladder.parse(ret.owner);
                    Text t = new Text();
                    t.value = "reward";
                    if (ret.owner.has(t)) {
                        JsonObject obj = ret.owner.getObject(t);
                        if (obj != null) {
                            panel.host.ladder.rewardLists.parse(obj);
                        }
                    }

                    // 战斗结果。
                    t.value = "result";
                    if (ret.owner.has(t)) {
                        JsonObject obj = ret.owner.getObject(t);
                        if (obj != null) {
                            LadderResultPanel p = new LadderResultPanel();
                            p.parseResult(obj);
                            BattleSimulator.dispatchEvent(p, null, true);
                            // busy is cleared only after the result panel is dispatched, and only
                            // when a result object was present.
                            state.ladder.busy = false;
                            panel.showBattle();
                        }
                    }
                } else {
                    (new MatchScreen()).castSpell(response.message, 6, 1, null);
                }
                break;
            }
        }
    }
}

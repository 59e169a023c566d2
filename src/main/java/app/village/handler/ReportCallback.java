/*
 * Handles the reply to the finishRob request that VillageHandler sends with the number 6608. On
 * code 6608 it loads the reply's "report" object into a new PlayerInfoScreen with a fixed pak
 * title. It then runs the owner's showPanel fade, dispatches the screen, and adds 1 to the task
 * board's intercept counter. Other codes and errors are ignored.
 */
package app.village.handler;

import app.game.battle.BattleSimulator;
import app.match.screen.PlayerInfoScreen;
import m.cf.vip.VipPanel;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class ReportCallback extends BaseHandler
{
    public VillageHandler owner;

    public ReportCallback()
    {
        // owner starts as the cast placeholder, and VillageHandler assigns itself right after
        // construction.
        this.owner = (VillageHandler) placeholder;
    }

    @Override
    public final void onError(int tick)
    {
    }

    @Override
    public final void onResponse(Response response)
    {
        switch (response.code)
        {
            case 6608:
                JsonObject report = ((OwnerHolder) response).owner;
                PlayerInfoScreen screen = new PlayerInfoScreen();
                screen.loadPlayerInfo(report.getObject(new Text("report")));
                screen.title = new Text("jiebiao.pak");
                this.owner.showPanel();
                BattleSimulator.dispatchEvent(screen, null, VipPanel.hasPendingReward());
                this.owner.game.taskBoard.addProgress(this.owner.game.taskBoard.interceptKey, 1);
                break;
        }
    }

}

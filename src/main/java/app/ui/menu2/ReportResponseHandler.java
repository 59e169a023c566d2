/*
 * Handles the reply to the fight request sent from JoinApply, and acts only on response code 2015.
 * Status 0 parses the report object, hides the popup and hands the fight data to BattleSimulator,
 * while any other status shows the response message through MatchScreen. Errors and other codes
 * are ignored.
 */
package app.ui.menu2;

import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.game.battle.BattleSimulator;
import app.fight.FightDataParser;
import app.session.BaseHandler;
import app.session.Response;
import m.cf.vip.VipPanel;

public final class ReportResponseHandler extends BaseHandler {
    public TipPopup scene = (TipPopup) ReportResponseHandler.placeholder;

    @Override
    public final void onError(int mode) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 2015:
                {
                    // The response is read as an OwnerHolder, whose owner JSON carries the report
                    // under the key "report".
                    OwnerHolder result = (OwnerHolder) response;
                    switch (result.status) {
                        case 0:
                            {
                                TipPopup popup = this.scene;
                                JsonObject data = result.owner;
                                app.village.page.VillagePainter reportData = FightDataParser.parseFightData(data.getObject(new Text("report")), false);
                                popup.hide();
                                popup.game.refreshDisplays();
                                BattleSimulator.dispatchEvent(reportData, null, true);
                                return;
                            }
                        default:
                            new MatchScreen().castSpell(result.message, 6, 1, null);
                            return;
                    }
                }
            default:
                break;
        }
    }
}

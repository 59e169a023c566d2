/*
 * Handles replies to the village fight requests by updating the VillageBattleScreen held in
 * battle. A join reply schedules the screen's main view, and an enroll reply shows either the
 * returned message or a round confirmation. Errors are ignored.
 */
package game.village.ui;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import game.massfight.MassFightUtil;

public final class FightReplyHandler extends BaseHandler {

    public VillageBattleScreen battle;

    public FightReplyHandler() {
        // Callers overwrite battle with the requesting screen right after construction and before
        // sending, so this cast value is replaced.
        this.battle = (VillageBattleScreen) placeholder;
    }

    @Override
    public void onError(int status) {
    }

    @Override
    public void onResponse(Response response) {
        switch(response.code) {
            case 10300:
                battle.pendingAction = 1;
                break;
            case 10301:
                OwnerHolder holder = (OwnerHolder) response;
                Text key = new Text();
                key.value = "code";
                int code = holder.owner.getInt(key);
                // A positive code shows the returned message, and zero shows a confirmation with
                // the current round number and refreshes the header. A negative code does nothing.
                if(code > 0) {
                    key.value = "message";
                    Text message = holder.owner.getText(key);
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(message, 6, 1, null);
                } else if(code == 0) {
                    Text title = MassFightUtil.getShopItem(424864);
                    Text template = MassFightUtil.getShopItem(424849);
                    Text value = Text.valueOf(battle.game.massFight.roundNo);
                    Text body = template.replace(battle.game.placeholder0, value);
                    GameDialog dialog = new GameDialog();
                    dialog.showWithListener(title, body, 6, null);
                    battle.refreshHeader();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Handles server replies for the message board shown in a VillageView. Each request built by
 * VillageView or VillageActionHandler creates one of these and sets its owner, and onResponse then
 * dispatches on the reply code. Code 9701 is the add-message request and 9702 the delete request.
 * Each handled code ends by rebuilding the owner's list, except 9709.
 */
package app.village.msg;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.model3.ActivityConfig;
import app.model3.MailMessage;
import app.session.BaseHandler;
import app.session.Response;
import game.battle2.BattleState;

public final class MessageResultHandler extends BaseHandler {

    public GameState game = (GameState) MessageResultHandler.nullRef;
    /**
     * Must be assigned before the reply arrives, since every handled branch dereferences it.
     */
    public VillageView owner = (VillageView) MessageResultHandler.nullRef;

    public MessageResultHandler() {
        game = GameState.getInstance();
    }

    /**
     * Does nothing, so a failed request leaves the view and the cached messages as they were.
     */
    @Override
    public final void onError(int i) {
    }

    @Override
    public final void onResponse(Response resp) {
        switch (resp.code) {
            case 9701:
                owner.refreshMessages();
                owner.input = new Text();
                // Setting height to 0 asks VillageView.runTasks to return to its idle state (state
                // 0) on its next pass.
                owner.height = 0;
                owner.page.scrollPos = 0;
                break;
            case 9702: {
                OwnerHolder msg = (OwnerHolder) resp;
                Text key = new Text();
                key.value = "delMsg";
                // The deleted id is read from the reply's "delMsg" field. Without that field
                // nothing is removed and the list is not rebuilt.
                if (msg.owner.has(key)) {
                    int deletedId = msg.owner.getInt(key);
                    {
                        ActivityConfig state = owner.game.activity;
                        if (state.rewards != null) {
                            // Scans from the end and stops at the first message whose id matches,
                            // so at most one cached message is removed.
                            int index = state.rewards.size();
                            while (--index >= 0) {
                                MailMessage card = (MailMessage) state.rewards.get(index);
                                if (card.id == deletedId) {
                                    state.rewards.remove(card);
                                    break;
                                }
                            }
                        }
                    }
                    owner.refreshMessages();
                }
                break;
            }
            case 9703:
                owner.refreshMessages();
                break;
            case 9709:
                ((BattleState) owner.container).refreshPanels();
                break;
        }
    }
}

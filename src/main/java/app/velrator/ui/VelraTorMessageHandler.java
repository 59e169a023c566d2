/*
 * Turns a tap on a list row into a server request, chosen by the slot given to init. Slot 2 relays
 * a HeatList value to another player, slot 3 requests a FightStep's fight report, and slot 4 posts
 * gFightGetUReport with the row's reportId. Any other slot does nothing. Replies to slots 3 and 4
 * go to a new VelraTorHandler.
 */
package app.velrator.ui;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.guild.ReportUser;
import app.guild.FightStep;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.ui.Listener;
import game.battle2.BattleState;
import game.guild.GuildRequests;

public final class VelraTorMessageHandler extends Listener {
    public int slot;
    /**
     * Defaults to the static pendingOwner until init replaces it.
     */
    public VelraTorScreen owner = (VelraTorScreen) VelraTorMessageHandler.pendingOwner;


    /**
     * The panels call this once, right after construction, to set the slot that onComplete
     * switches on.
     */
    public final void init(VelraTorScreen owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void onComplete(Actor data) {
        switch(this.slot) {
        case 2: {
            HeatList message = (HeatList)data;
            // A value equal to the player's own userId is skipped, so only other players are
            // relayed.
            if(message.value != this.owner.game.player.userId) BattleState.relay(this.owner.game.player.serverId, message.value);
            break;
        }
        case 3: {
            FightStep notice = (FightStep)data;
            VelraTorHandler handler = new VelraTorHandler();
            GuildRequests.requestFightReport(notice.reportId, handler, true);
            break;
        }
        case 4: {
            ReportUser info = (ReportUser)data;
            VelraTorHandler handler1 = new VelraTorHandler();
            int reportId = info.reportId;
            GameState gameState = GameState.getInstance();
            Text text1 = new Text("villagecp");
            Text text2 = new Text("guild");
            Text text3 = new Text("gFightGetUReport");
            // The request body carries only the report id, under the key rId.
            JsonObject body = new JsonObject();
            body.put(new Text("rId"), reportId);
            AppState state = AppState.getInstance();
            // The call is sent to the app's base URL as villagecp/guild/gFightGetUReport, and its
            // reply is handled by handler1.
            gameState.session.send(state.baseUrl, text1, text2, text3, 7031, body, false, true, true, handler1);
            break;
        }
        default:
            break;
        }
    }

}

/*
 * Runs one of two actions when a completion arrives, chosen by the mode set through configure.
 * Mode 1 reads the completed actor as a Text holding a decimal member id and relays it with the
 * player's server id. Mode 2 clears the stored extended dinner reward and sends a dinner-create
 * request whose reply goes to a new GuildDinnerResponseHandler. Other modes do nothing. configure
 * must run before onComplete because screen starts as UNSET.
 */
package app.ui.guildhall;

import game.battle2.BattleState;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class GuildDinnerCallback extends Listener {
    public int mode;
    public GuildDinnerScreen screen = (GuildDinnerScreen) GuildDinnerCallback.UNSET;

    public final void configure(GuildDinnerScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor o) {
        switch (mode) {
            case 1:
                {
                    var memberId = (Text) o;
                    var owner = screen;
                    // Integer.parseInt throws NumberFormatException if the text is not a plain
                    // decimal integer.
                    int parseInt = Integer.parseInt(memberId.value);
                    BattleState.relay(owner.game.player.serverId, parseInt);
                    break;
                }
            case 2:
                {
                    var owner = screen;
                    var handler2 = new GuildDinnerResponseHandler();
                    var controller = owner.game.session.guildRequests;
                    // Clear the previous reward.
                    var reactorState = GameState.getInstance();
                    reactorState.guild.dinnerRewardEx = null;
                    var app_key = new Text("villagecp");
                    var svc_key = new Text("guild");
                    var cmd_key = new Text("actDinnerCreate");
                    var data = new JsonObject();
                    // make the request.
                    var geneType = 7024;
                    var appState = AppState.getInstance();
                    reactorState.session.send(appState.baseUrl, app_key, svc_key, cmd_key, geneType, data, true, true, true, handler2);
                    break;
                }
            default:
                break;
        }
    }
}

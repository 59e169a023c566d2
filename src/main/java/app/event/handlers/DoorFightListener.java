/*
 * Sends the server request for a chosen door. DoorWorldScreen creates one of these per detail
 * panel with action 1. When the panel reports a selection with its HeatList, the listener posts a
 * "fight" request carrying the door id as DunId. A ReportEventHandler owned by the world screen
 * receives the reply. Any other action value does nothing.
 */
package app.event.handlers;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.ui.Listener;
import net.rentarex.RequestRouter;

public final class DoorFightListener extends Listener {
    public DoorWorldScreen owner;
    public int action;

    public DoorFightListener() {
        // Starts from the static defaultOwner, which must be a DoorWorldScreen or the cast throws.
        // DoorWorldScreen overwrites owner right after construction.
        this.owner = (DoorWorldScreen) DoorFightListener.defaultOwner;
    }

    @Override
    public void onComplete(Actor result) {
        switch (this.action) {
            case 1:
                HeatList entry = (HeatList) result;
                ReportEventHandler handler = new ReportEventHandler();
                handler.owner = this.owner;
                RequestRouter router = this.owner.game.session.exchangeModule;
                int doorId = entry.value;
                GameState state = GameState.getInstance();
                Text requestId = new Text("villagecp");
                Text methodName = new Text("dragon");
                Text serviceName = new Text("fight");
                JsonObject extra = new JsonObject();
                // The value comes from DoorWorldScreen as 49001 plus the door index.
                extra.put(new Text("DunId"), doorId);
                AppState app = AppState.getInstance();
                // The reply goes to handler, whose owner points back to the world screen.
                state.session.send(app.baseUrl,
                        requestId, methodName, serviceName,
                        11203, extra,
                        true, true, true, handler);
                // The flag is cleared as soon as the request is sent, without waiting for the
                // reply.
                this.owner.game.player.inDungeon = false;
                break;
        }
    }
}

/*
 * A listener whose mode, set by bind, decides what it does to its WeddingScene. Mode 0 stores a
 * picked WeddingDay and mode 1 stores a picked index; these come from the day and time pickers.
 * Mode 2 sends the reservation for the selected slot and period, and mode 3 closes the scene and
 * sends an engagement-removal request; both come from confirm dialogs opened in
 * WeddingScene.runTasks.
 */
package app.wedding.reserve;

import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.json.JsonObject;
import app.config.AppState;
import app.config.GameState;
import app.session2.Flags;
import app.session2.Slot;
import app.session2.WeddingDay;
import app.session2.WeddingManager;
import m.aw.wedding.WeddingRequests;
import app.ui.Listener;

public final class WeddingReplyCallback extends Listener {
    public int mode;
    public WeddingScene owner;

    public WeddingReplyCallback() {
        owner = (WeddingScene) WeddingReplyCallback.currentScreen;
    }

    public void bind(WeddingScene scene, int mode) {
        this.owner = scene;
        this.mode = mode;
    }

    @Override
    public void onComplete(Actor a) {
        switch (mode) {
            case 0:
                // A null result, from a cancelled picker or the picker's update, leaves the
                // previous day in place.
                if (a != null) {
                    WeddingDay day = (WeddingDay) a;
                    owner.slotInfo = day;
                }
                break;
            case 1:
                if (a != null) {
                    HeatList message = (HeatList) a;
                    // The picked index is taken from the HeatList's value and later indexes
                    // slotInfo.items.
                    owner.selectedIndex = message.value;
                }
                break;
            case 2: {
                WeddingScene screen = owner;
                // This needs slotInfo and selected to be set. runTasks creates a mode 2 callback
                // only after checking both and finding an enabled period at selectedIndex.
                Flags flags = (Flags) screen.slotInfo.items.get(screen.selectedIndex);
                WeddingMessageHandler weddingmessagehandler = new WeddingMessageHandler();
                weddingmessagehandler.owner = screen;
                WeddingRequests requests = screen.game.session.weddingRequests;
                Slot slot = screen.selected;
                int i1 = flags.code;
                GameState gamestate = GameState.getInstance();
                Text text = new Text("user");
                Text text2 = new Text("couple");
                Text sTime = new Text("reserveWedding");
                JsonObject jsonobject = new JsonObject();
                // The request body carries sTime, the period's code, and size, the selected slot's
                // index.
                Text text4 = new Text("sTime");
                jsonobject.put(text4, i1);
                text4.value = "size";
                jsonobject.put(text4, slot.index);
                AppState appState = AppState.getInstance();
                // The request is sent as user/couple/reserveWedding with code 9807.
                // WeddingMessageHandler, owned by this scene, shows the result and closes the
                // scene.
                gamestate.session.send(appState.baseUrl, text, text2, sTime, 9807, jsonobject, true, true, true, weddingmessagehandler);
                break;
            }
            case 3: {
                // The scene closes before the request goes out. The body is empty and no handler
                // is passed, so nothing here processes a 9806 reply.
                owner.close();
                WeddingManager manager = owner.game.weddingManager;
                WeddingRequests requests = GameState.getInstance().session.weddingRequests;
                GameState gamestate = GameState.getInstance();
                Text text = new Text("user");
                Text text2 = new Text("couple");
                Text s2 = new Text("rmEngagement");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                gamestate.session.send(appState.baseUrl, text, text2, s2, 9806, params, true, true, true, null);
                break;
            }
        }
    }
}

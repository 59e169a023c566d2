/*
 * Completion callback that VillagePage passes to its widgets and dialogs. configure sets the owner
 * page and a step code, and onComplete branches on that step. Step 0 re-shows the selected tab,
 * and step 1 opens a PM window for a tapped conversation. Step 2 clears the home list's selection,
 * and step 3 clears pending invites and sends a rejectAllAddFriend request.
 */
package app.village.ui;

import app.api.UserApi;
import app.chat.Conversation;
import app.home.load.PmWindow;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.ui.Listener;

public final class VillageHandler extends Listener {
    public VillagePage owner;
    public int step;

    public VillageHandler() {
        super();
        this.owner = (VillagePage)VillageHandler.placeholder;
    }

    public final void configure(VillagePage owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public final void onComplete(Actor p0) {
        switch (this.step) {
            case 0:
                this.owner.showSelectedTab();
                break;
            case 1: {
                // Step 1 is registered as the home list's row handler, so p0 must be a
                // Conversation; any other Actor type would throw ClassCastException here.
                Conversation conversation = (Conversation) p0;
                VillageHandler handler = new VillageHandler();
                // This chained step 2 handler goes to the PM window, so its completion drops the
                // home list's highlight.
                handler.configure(this.owner, 2);
                PmWindow.open(handler, conversation.userId, null);
                break;
            }
            case 2:
                this.owner.homeTab.selectedIndex = -1;
                break;
            case 3: {
                // The local invite list is cleared before the request is sent, so the tab empties
                // at once. The send passes no completion listener.
                this.owner.game.friendSearch.invites.clear();
                UserApi userApi = this.owner.game.session.userApi;
                GameState gameState = GameState.getInstance();
                Text name = new Text("user");
                Text targetApp = new Text("friend");
                Text operation = new Text("rejectAllAddFriend");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.localeTag, name, targetApp, operation, 578, params, false, true, true, null);
                break;
            }
        }
    }
}

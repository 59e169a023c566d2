/*
 * Handles the two steps of buying horns from the price list. With action 1, it compares the tapped
 * HornPrice's cost with the player's gold and either shows a shortfall notice or opens a
 * confirmation dialog. That dialog's listener is a new handler with action 2. With action 2, it
 * reads the amount of the list's selected entry and sends the buyHorn request with that amount as
 * num.
 */
package app.village.screen2;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import engine.Actor;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import village.chat.model.ChannelText;
import village.chat.model.HornPrice;
import village.chat.service.ChatNetwork;

public final class VillageActionHandler extends Listener {
    public int action;
    public VillagePage page = (VillagePage)none;

    public final void setPageAndAction(VillagePage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public final void onComplete(Actor item) {
        switch(action) {
            case 1: {
                GameState state = GameState.getInstance();
                int amount = ((HornPrice)item).amount;
                int cost = ((HornPrice)item).fbMoney;
                // Example: a cost of 50 with 40 gold shows notice 22050 and stops. A cost equal to
                // the gold on hand goes on to the confirmation.
                if(cost > state.getGold()) {
                    MatchScreen notice = new MatchScreen();
                    notice.castSpell(NameResolver.nameOf(22050), 6, 1, (Listener)null);
                    break;
                }

                // Ask for confirmation before buying
                VillageActionHandler confirmHandler = new VillageActionHandler();
                confirmHandler.setPageAndAction(this.page, 2);
                // Text 94277 gets the cost in placeholder0 and the horn amount in placeholder1.
                Text message = ChannelText.lookupText(94277);
                Text value = Text.valueOf(cost);
                message = message.replace(state.placeholder0, value);
                value = Text.valueOf(amount);
                message = message.replace(state.placeholder1, value);
                GameDialog dialog = new GameDialog();
                dialog.showWithListeners(state.texts.common.dialogTitle, message, 6, confirmHandler, (Listener)null);
                break;
            }
            case 2: {
                // Reads the list's selectedIndex rather than the item passed in, so the selection
                // must still point at the confirmed entry.
                int amount = ((HornPrice)this.page.scene.adapter.get(this.page.scene.selectedIndex)).amount;
                ChatNetwork chat = GameState.getInstance().session.chat;
                GameState state = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("chat");
                Text command = new Text("buyHorn");
                JsonObject params = new JsonObject();
                params.put(new Text("num"), amount);
                AppState appState = AppState.getInstance();
                // Request 8801 is sent with no listener, so no reply is handled here.
                state.session.send(appState.baseUrl, module, controller, command, 8801, params, true, true, true, null);
                break;
            }
            default:
                break;
        }
    }
}

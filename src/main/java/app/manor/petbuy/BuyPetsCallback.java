/*
 * Handles the confirmation of a BuyPetsAction dialog. At step 0 it checks gold against the cost
 * for the action's count. If there is enough, it takes the gold, raises the pet cap at player
 * attribute 10 by the count, sends one petKnapsack buy request per slot, announces the count and
 * calls onSuccess. Otherwise it plays sound 13, shows message 438920 with the cost and calls
 * onFailure.
 */
package app.manor.petbuy;

import app.manor.net.ManorRequests;
import app.model2.MessageLookup;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.ui.Listener;

public final class BuyPetsCallback extends Listener {
    public BuyPetsAction owner;
    public int step;

    @Override
    public final void onComplete(Actor source) {
        // Only step 0 has work; any other step value does nothing.
        switch (step) {
            case 0: {
                BuyPetsAction action = owner;
                GameState gs = GameState.getInstance();
                int gold = gs.getGold();
                // The cost is computed again at confirm time rather than taken from the dialog
                // text. For example, gold 500 and cost 300 leave 200.
                int cost = gs.buildingLimits.costTable.getCost(action.count);
                if (gold >= cost) {
                    // Gold and the cap change locally before any request is sent.
                    gs.addGold(0 - cost);
                    int newCount = gs.player.attributes.get(10) + action.count;
                    gs.player.attributes.set(10, newCount);
                    // One purchase request per bought slot.
                    for (int i = 0; i < action.count; i++) {
                        ManorRequests mr = gs.session.buildingModule;
                        GameState gs2 = GameState.getInstance();
                        Text cmd = new Text("manorcp");
                        Text mod = new Text("petKnapsack");
                        Text act = new Text("buy");
                        JsonObject params = new JsonObject();
                        AppState as = AppState.getInstance();
                        gs2.session.send(as.baseUrl, cmd, mod, act, 1075, params, true, true, true, null);
                    }
                    Text msg = MessageLookup.getMessage(438930);
                    msg = msg.replace(gs.placeholder0, Text.valueOf(action.count));
                    new MatchScreen().castSpell(msg, 6, 1, null);
                    if (action.onSuccess != null) action.onSuccess.onComplete(null);
                } else {
                    gs.sound.play(13);
                    Text msg = MessageLookup.getMessage(438920);
                    msg = msg.replace(gs.placeholder0, Text.valueOf(cost));
                    new MatchScreen().castSpell(msg, 6, 1, null);
                    if (action.onFailure != null) action.onFailure.onComplete(null);
                }
                // The callback lets go of its action once the step has been handled.
                owner = null;
                break;
            }
        }
    }
}

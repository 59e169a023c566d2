/*
 * Acts on a Sky Shop choice. With requestType 1 it checks whether the chosen RewardEntry can be
 * received and, if so, sends a buy request; with requestType 2 it sends a refresh request. Both
 * requests carry a SkyShopResultHandler, which reacts to the code sent (11201 for buy, 11202 for
 * refresh) and reloads the grid. The buy path stores the entry on the owner screen first, because
 * the result handler reads it back to describe the purchase.
 */
package app.reward.ui;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.Text;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dragon.data.RewardEntry;
import app.dragon.data.TextLookup;
import net.rentarex.RequestRouter;
import game.gem.GemText;
import app.gift.GiftText;
import app.model2.MessageLookup;
import app.ui.Listener;

/**
 * Handles Sky Shop item selection and the refresh confirmation.
 * Checks that the selected item can be bought, then sends buyShop or refreshShop to the server.
 */
public final class SkyShopPurchaseHandler extends Listener {
    public SkyShopScreen owner;
    public int requestType;

    public SkyShopPurchaseHandler() {
        // Takes the owner from the static Listener.pendingOwner; configure replaces it, and
        // SkyShopScreen calls configure right after each construction.
        this.owner = (SkyShopScreen) Listener.pendingOwner;
    }

    public void configure(SkyShopScreen owner, int requestType) {
        this.owner = owner;
        this.requestType = requestType;
    }

    @Override
    public void onComplete(Actor item) {
        switch (this.requestType) {
            case 1: {
                RewardEntry entry = (RewardEntry) item;
                SkyShopScreen screen = this.owner;
                Text error;
                // Checks run in order and the first failure wins: too few active pets for
                // entry.extra, then a pet reward with no free slot, a gem with a full bag, or a
                // key read as a numeric id that collectNames rejects. For example, 2 active pets
                // with extra 3 gives the first error even for a pet entry.
                if (game.petData.getActivePets().size() < entry.extra) {
                    error = TextLookup.getText(494030);
                } else if (entry.hasPet()) {
                    if (game.petData.getFreeSlots() <= 0) {
                        error = MessageLookup.getMessage(438910);
                    } else {
                        error = null;
                    }
                } else if (entry.hasGem()) {
                    if (!game.gems.bag.hasFreeSlot()) {
                        error = GemText.gemText(196415);
                    } else {
                        error = null;
                    }
                } else if (entry.startsWithDigit()) {
                    IntList itemIds = new IntList();
                    // The whole key goes through Integer.parseInt, which throws on anything other
                    // than an optional sign followed by digits.
                    itemIds.add(Integer.parseInt(entry.key.value));
                    if (game.giftCounter.collectNames(itemIds, false)) {
                        error = GiftText.getText(49170);
                    } else {
                        error = null;
                    }
                } else {
                    error = null;
                }

                if (error != null) {
                    // A failed check only shows a toast; nothing is stored or sent.
                    MatchScreen toast = new MatchScreen();
                    toast.castSpell(error, 6, 1, null);
                    break;
                }

                // Set before sending so that SkyShopResultHandler can describe this entry when
                // code 11201 returns; a later buy overwrites it.
                this.owner.pendingItem = entry;
                SkyShopResultHandler handler = new SkyShopResultHandler();
                // The item parameter is pet:petId, gem:gemId, or key:amount for other rewards; for
                // example, a pet entry with petId 105 sends pet:105.
                Text itemText = entry.hasPet() ? new Text("pet").append(":").append(entry.petId)
                        : entry.hasGem() ? new Text("gem").append(":").append(entry.gemId)
                        : entry.key.append(":").append(entry.amount);
                RequestRouter router = game.session.exchangeModule;
                boolean esp = entry.flag;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("dragon");
                Text action = new Text("buyShop");
                JsonObject params = new JsonObject();
                Text key = new Text("item");
                params.put(key, itemText);
                // isEsp=1 is added only for flagged entries; otherwise item is the only parameter.
                if (esp) {
                    // the key text is reused for the second entry
                    key.value = "isEsp";
                    params.put(key, 1);
                }

                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, controller, action, 11201, params, true, true, true, handler);
                break;
            }
            case 2: {
                // Refresh sends no parameters; SkyShopScreen checks the cost and shows the
                // confirmation before this mode is used.
                SkyShopResultHandler handler = new SkyShopResultHandler();
                RequestRouter router = game.session.exchangeModule;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text controller = new Text("dragon");
                Text action = new Text("refreshShop");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, controller, action, 11202, params, true, true, true, handler);
            }
        }
    }
}

/*
 * Listener used by the shop grids and the refresh dialog; mode selects its action. Mode 1
 * validates and buys the Reward passed to onComplete, and mode 2 sends a shop refresh. Both
 * requests go to the guild module with a ShopResponseHandler, which acts on the request code sent
 * here. configure must run before onComplete so the owning screen is set.
 */
package app.ui.guild;

import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.gift.GiftText;
import app.guild.ItemNames;
import app.guild.Reward;
import app.mathutil.IntList;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.ui.Listener;
import game.gem.GemText;
import game.guild.GuildRequests;
import engine.Actor;
import app.json.JsonObject;

public final class ShopBuyCallback extends Listener {
    public int mode;
    /**
     * Placeholder until configure sets the owning screen.
     */
    public GuildShopScreen screen = (GuildShopScreen) ShopBuyCallback.EMPTY;

    public final void configure(GuildShopScreen owner, int newMode) {
        this.screen = owner;
        this.mode = newMode;
    }

    @Override
    public final void onComplete(Actor item) {
        switch (this.mode) {
            case 1: {
                Reward reward = (Reward) item;
                GuildShopScreen owner = this.screen;
                Text error;
                // Checks run in order and the first failure wins. For example, a pet reward with
                // enough points but no free pet slot reports the slot message.
                if (owner.game.guild.myGuildShop.points < reward.extra) {
                    error = ItemNames.lookup(212512);
                } else if (reward.hasPet()) {
                    if (owner.game.petData.getFreeSlots() <= 0) {
                        error = MessageLookup.getMessage(438910);
                    } else {
                        error = null;
                    }
                } else if (reward.hasGem()) {
                    if (!owner.game.gems.bag.hasFreeSlot()) {
                        error = GemText.gemText(196415);
                    } else {
                        error = null;
                    }
                } else if (reward.isNumericType()) {
                    // isNumericType guards this parse of type.value.
                    IntList items = new IntList();
                    items.add(Integer.parseInt(reward.type.value));
                    if (owner.game.giftCounter.collectNames(items, false)) {
                        error = GiftText.getText(49170);
                    } else {
                        error = null;
                    }
                } else {
                    error = null;
                }

                // On any error only the message is shown and no request is sent.
                if (error != null) {
                    new MatchScreen().castSpell(error, 6, 1, null);
                    break;
                }

                // Stored so the buy response can describe what was bought.
                this.screen.selectedItem = reward;
                ShopResponseHandler handler = new ShopResponseHandler();
                // The item key is kind:id. For example, type gold with amount 500 gives gold:500.
                Text itemKey = reward.hasPet() ? new Text("pet").append(":").append(reward.petText)
                        : reward.hasGem() ? new Text("gem").append(":").append(reward.gemText)
                        : reward.type.append(":").append(reward.amount);
                GuildRequests guildRequests = this.screen.game.session.guildRequests;
                boolean special = reward.extraFlag;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text group = new Text("guild");
                Text action = new Text("actShopBuy");
                JsonObject params = new JsonObject();
                Text key = new Text("item");
                params.put(key, itemKey);
                // Entries with extraFlag set also send isEsp with value 1.
                if (special) {
                    key.value = "isEsp";
                    params.put(key, 1);
                }

                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, group, action, 7037, params, true, true, true, handler);
                break;
            }
            // Reached from the refresh confirm dialog; GuildShopScreen checks the gold cost before
            // opening it, and nothing here checks it again.
            case 2: {
                ShopResponseHandler handler = new ShopResponseHandler();
                GuildRequests guildRequests = this.screen.game.session.guildRequests;
                GameState gameState = GameState.getInstance();
                Text module = new Text("villagecp");
                Text group = new Text("guild");
                Text action = new Text("actShopRefresh");
                JsonObject params = new JsonObject();
                AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, module, group, action, 7038, params, true, true, true, handler);
                break;
            }
            default:
                break;
        }
    }
}

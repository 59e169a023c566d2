/*
 * Handles responses to guild shop requests by looking up the shop screen by name. For code 7037 it
 * shows a message naming the bought item. For 7036, 7037 and 7038 it sets pendingState to 1 so the
 * screen rebuilds its grids. Other codes, errors, or no screen found change nothing.
 */
package app.ui.guild;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class ShopResponseHandler extends BaseHandler {
    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        Text screenName = new Text("Subscreen_GuildShop");
        GuildShopScreen shopScreen = (GuildShopScreen) Group.findChildAt(GameState.getInstance().screens, screenName, true);
        if (shopScreen != null) {
            switch (response.code) {
                case 7036:
                    shopScreen.pendingState = 1;
                    return;
                case 7037: {
                    Text description = shopScreen.selectedItem.describe();
                    new MatchScreen().castSpell(description, 6, 1, null);
                    break;
                }
                case 7038:
                    break;
                default:
                    return;
            }

            shopScreen.pendingState = 1;
        }
    }
}

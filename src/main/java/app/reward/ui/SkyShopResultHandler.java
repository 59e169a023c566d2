package app.reward.ui;

import app.mathutil.Text;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dragon.data.RewardEntry;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

/**
 * Handles server responses for Sky Shop requests (open, buy, refresh).
 * Reloads the shop grid after each of them; a purchase also shows what was bought.
 */
public final class SkyShopResultHandler extends BaseHandler {
    public SkyShopResultHandler() { }

    @Override
    public void onError(int status) { }

    @Override
    public void onResponse(Response response) {
        Text screenName = new Text("Subscreen_SkyShop");
        // If the shop screen has already closed, the lookup returns null and the response is
        // dropped.
        SkyShopScreen screen = (SkyShopScreen) Group.findChildAt(GameState.getInstance().rootScreen, screenName, true);
        if (screen != null) {
            switch (response.code) {
                case 11200:
                    // The reply to the open request builds the first grid.
                    screen.pendingState = 1;
                    break;

                case 11201:
                    RewardEntry boughtItem = screen.pendingItem;
                    // Relies on pendingItem having been set by the purchase handler before the
                    // request went out.
                    Text message = boughtItem.describe();
                    MatchScreen toast = new MatchScreen();
                    toast.castSpell(message, 6, 1, null);
                    // falls through: a purchase reloads the grid like a refresh
                case 11202:
                    screen.pendingState = 1;
            }
        }
    }
}

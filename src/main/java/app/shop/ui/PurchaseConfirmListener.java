/*
 * Handles the close of the purchase confirmation dialog. In mode 1 a logged-in player is logged
 * out and sent to scene 57, and a player who is not logged in sees message 22035.
 */
package app.shop.ui;

import app.config.GameState;
import app.config.NameResolver;

import app.dialog.MatchScreen;

import app.mathutil.Text;

import app.ui.Listener;

import engine.Actor;

// Purchase confirmation listener
public final class PurchaseConfirmListener extends Listener {

    public int mode;
    /**
     * This stays defaultRef until the mall screen assigns itself.
     */
    public MallScreen screen = (MallScreen) defaultRef;

    @Override
    public final void onComplete(Actor result) {
        // Any mode other than 1 does nothing.
        switch (mode) {
            case 1: {
                if (screen.host.platform.isLoggedIn()) {
                    screen.host.platform.logout();
                    GameState state = GameState.getInstance();

                    state.screens.setScene(57,1,false);
                } else {
                    Text message = NameResolver.nameOf(22035);
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(message, 6, 1, null);
                }
                break;
            }
        }
    }
}

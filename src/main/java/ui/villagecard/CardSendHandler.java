/*
 * Handles the server reply to VillageCardScreen's send request. On code 9704 it fills text 554214
 * with the owner's current cardId in place of placeholder0, shows it through MatchScreen.castSpell
 * and closes the owner through showMenu. Other codes and errors are ignored.
 */
package ui.villagecard;

import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.session.BaseHandler;
import app.session.Response;

public final class CardSendHandler extends BaseHandler {

    public VillageCardScreen owner = (VillageCardScreen) CardSendHandler.NONE;

    @Override
    public void onError(int event) {
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            default:
                break;

            case 9704: {
                Text message = GameTextLookup.getText(554214);
                Text v = Text.valueOf(owner.cardId);
                message = message.replace(owner.host.placeholder0, v);
                MatchScreen screen = new MatchScreen();
                screen.castSpell(message, 6, 1, null);
                owner.showMenu();
                break;
            }
        }
    }
}

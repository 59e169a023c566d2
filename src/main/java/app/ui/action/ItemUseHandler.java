/*
 * Handles server replies for a reward claim made from a GemPetPage. It ignores errors and every
 * code except 10701.
 */
package app.ui.action;

import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class ItemUseHandler extends BaseHandler {
    public WidgetBase page = (WidgetBase) placeholder;

    @Override
    public final void onError(int count) {
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            // The cast requires page to be a GemPetPage. The page is refreshed before the reward's
            // description is shown.
            case 10701: {
                GemPetPage petPage = (GemPetPage) this.page;
                petPage.refresh();
                Text description = petPage.player.getDescription();
                MatchScreen screen = new MatchScreen();
                screen.castSpell(description, 6, 1, null);
                break;
            }
            default:
                break;
        }
    }
}
